/*
 * Builds a patient privacy consent document with one section. getCda then adds to that section the
 * consent policy and, if one was given, a scanned file, each as a Base64 observationMedia entry.
 * Both public constructors call the private one, which fixes the consent template id, makes the
 * author the only author and derives the custodian from that author. The policy and scan bytes are
 * held in fields and only turned into XML when getCda runs, so each call to getCda appends them to
 * the document it gets from the base.
 */
package com.lanbelor.cda.eppc;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A patient privacy consent document with its consent policy (an XACML policy set): the consent
 * section (its code and title, the consent's description as text) holds the policy, and a scanned
 * consent, as embedded media (observationMedia entries). The author's login organisation is the
 * custodian.
 */
public class EPPCDocument extends CdaLevel3Document {

	/**
	 * The only document template id; templateIds receives it alone.
	 */
	private static final String CONSENT = "1.3.6.1.4.1.19376.1.5.3.1.1.7";

	/**
	 * Written first, always with media type text/xml.
	 */
	private final byte[] policy;
	/**
	 * Null when the document was built without a scan; getCda then writes no second media entry.
	 */
	private final byte[] scan;
	private final String scanMediaType;

	/**
	 * Variant without a scan: the consent description becomes the section's narrative text, and
	 * scan and media type are null.
	 */
	public EPPCDocument(String countryCode, String documentCode, String title, Date effectiveTime, String confidentialityCode, String locale,
			EhrPatientClientDto patient, MedicalPerson author, ConceptDescriptor sectionCode, String sectionTitle, String consentDescription,
			byte[] policy) {
		this(countryCode, documentCode, title, effectiveTime, confidentialityCode, locale, patient, author,
				section(sectionCode, sectionTitle, consentDescription), policy, null, null);
	}

	/**
	 * Variant with a scan: there is no separate description, so the section title also serves as
	 * the narrative text.
	 */
	public EPPCDocument(String countryCode, String documentCode, String title, Date effectiveTime, String confidentialityCode, String locale,
			EhrPatientClientDto patient, MedicalPerson author, ConceptDescriptor sectionCode, String sectionTitle, byte[] policy, byte[] file,
			String mediaType) {
		this(countryCode, documentCode, title, effectiveTime, confidentialityCode, locale, patient, author,
				section(sectionCode, sectionTitle, sectionTitle), policy, file, mediaType);
	}

	private EPPCDocument(String countryCode, String documentCode, String title, Date effectiveTime, String confidentialityCode, String locale,
			EhrPatientClientDto patient, MedicalPerson author, Section section, byte[] policy, byte[] file, String mediaType) {
		// The author must not be null, because List.of and getPerson would throw. A null person is
		// allowed and leaves the custodian null. No document id is given, and the section list
		// holds only the consent section.
		super(countryCode, null, documentCode, title, effectiveTime, confidentialityCode, locale, null, null, patient, templateIds(CONSENT), null,
				null, List.of(author), null, author.getPerson() != null ? author.getPerson().getLoginOrganisation() : null, null, null, null, null,
				null, null, null, null, List.of(section), null, null);
		// The arrays are kept as passed, not copied, so any change the caller makes to them before
		// getCda shows up in the encoded output.
		this.policy = policy;
		this.scan = file;
		this.scanMediaType = mediaType;
	}

	private static Section section(ConceptDescriptor code, String title, String text) {
		// An anonymous subclass with no members: the section carries only the code, title and
		// narrative text set below.
		Section section = new Section() {
		};
		section.setCode(code);
		section.setTitle(title);
		section.setNarrativeText(text);
		return section;
	}

	/**
	 * The document with the policy (and the scanned consent) in the consent section.
	 */
	@Override
	public Document getCda() {
		// Everything the base writes stays as it is; this method only adds entries to the first
		// section.
		Document doc = super.getCda();
		// Takes the first section element in the CDA namespace, which here is the consent section.
		// If there were no section, item(0) would be null and media would fail.
		Element section = (Element) doc.getElementsByTagNameNS(NS, "section").item(0);
		// A null policy makes Base64 encoding throw a NullPointerException, so every constructor
		// path expects policy bytes.
		media(section, "text/xml", policy);
		// Appended after the policy, so a reader finds the policy in the first entry and the scan
		// in the second.
		if (scan != null) media(section, scanMediaType, scan);
		return doc;
	}

	/**
	 * Each call appends a new entry to the end of the section, in this structure: entry, then
	 * observationMedia, then value.
	 */
	private static void media(Element section, String mediaType, byte[] content) {
		Element media = (Element) section.appendChild(section.getOwnerDocument().createElementNS(NS, "entry"))
				.appendChild(section.getOwnerDocument().createElementNS(NS, "observationMedia"));
		media.setAttribute("classCode", "OBS");
		media.setAttribute("moodCode", "EVN");
		Element value = (Element) media.appendChild(section.getOwnerDocument().createElementNS(NS, "value"));
		value.setAttribute("mediaType", mediaType);
		value.setAttribute("representation", "B64");
		// The whole content becomes one Base64 text node. For example, the bytes 1, 2, 3 are
		// written as "AQID".
		value.setTextContent(Base64.getEncoder().encodeToString(content));
	}
}
