/*
 * Turns stored header values, and either a section list or a file, into a CDA R2 XML DOM. The
 * constructors store their arguments in final fields and generate a document id when none is
 * given. Each getCda() call builds a new namespace-aware document and writes the header elements
 * in schema order, then either a base64 nonXMLBody or a structuredBody. Static helpers append
 * elements in the CDA namespace and write a missing required value as nullFlavor NI. A section
 * with entries but no narrative gets its text from a level 2 template chosen by the section code.
 */
package com.lanbelor.cda.level3;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.level2.CdaL2Creator;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A structured (level 3) CDA R2 document built from the header data and the sections with their
 * entries (or, given a file, a non-XML body): getCda() writes it as XML (namespace urn:hl7-org:v3).
 * Values given as null are left out; mandatory elements without a value are written with
 * nullFlavor="NI", a document without id gets a new one. The document types are its subclasses,
 * each with the template ids of its type.
 */
public class CdaLevel3Document {

	/**
	 * Every element created by add is placed in this namespace, so the whole tree, from the root
	 * to the section entries, shares one namespace.
	 */
	public static final String NS = "urn:hl7-org:v3";
	/** template id of an IHE scanned document (XDS-SD) */
	protected static final String SCANNED_DOCUMENT = "1.3.6.1.4.1.19376.1.2.20";

	private final String countryCode;
	private final Identifier id;
	private final String typeCode;
	private final String title;
	private final Date effectiveTime;
	private final String confidentialityCode;
	private final String locale;
	private final Identifier setId;
	private final String version;
	private final EhrPatientClientDto patient;
	private final List<Identifier> templateIds;
	private final List<MedicalPerson> guardianList;
	private final Device authorDevice;
	private final List<MedicalPerson> authorList;
	private final MedicalPerson dataEnterer;
	private final IOrganization custodian;
	private final List<MedicalPerson> informationRecipientList;
	private final MedicalPerson legalAuthenticator;
	private final List<MedicalPerson> participantList;
	private final List<InFulfillmentOf> inFulfillmentOfList;
	private final List<DocumentationOf> documentationOfList;
	private final List<RelatedDocument> relatedDocumentList;
	private final EncompassingEncounter encounter;
	/**
	 * Only read when a section has entries and no narrative; null or empty turns level 2 text off
	 * for all sections.
	 */
	private final String l2TemplateFilename;
	private final List<Section> sectionList;
	/**
	 * When set, getCda writes this file as the body and ignores sectionList and
	 * l2TemplateFilename.
	 */
	private final byte[] file;
	private final String mediaType;

	/**
	 * @param typeCode the LOINC code of the document type
	 * @param guardianList the guardians of the patient
	 * @param l2TemplateFilename the level 2 template (CdaL2Creator) that writes the narrative text of
	 *            a section with entries and without text, by the section's code; none: no text
	 */
	public CdaLevel3Document(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, Identifier setId, String version, EhrPatientClientDto patient, List<Identifier> templateIds,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer,
			IOrganization custodian, List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator,
			List<MedicalPerson> participantList, List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf,
			List<RelatedDocument> relatedDocumentList, EncompassingEncounter encounter, String l2TemplateFilename, List<Section> sectionList) {
		// A single documentationOf becomes a one-element list, and null stays null, so no
		// documentationOf element is written. file and mediaType are null, so this form always
		// produces a structured body.
		this(countryCode, id, typeCode, title, effectiveTime, confidentialityCode, locale, setId, version, patient, templateIds, guardianList,
				authorDevice, authorList, dataEnterer, custodian, informationRecipientList, legalAuthenticator, participantList,
				inFulfillmentOfList, documentationOf != null ? List.of(documentationOf) : null, relatedDocumentList, encounter,
				l2TemplateFilename, sectionList, null, null);
	}

	/**
	 * A document of several service events; with a file (and its media type) the body is the
	 * non-XML body of the file, else the structured body of the sections.
	 */
	protected CdaLevel3Document(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, Identifier setId, String version, EhrPatientClientDto patient, List<Identifier> templateIds,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer,
			IOrganization custodian, List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator,
			List<MedicalPerson> participantList, List<InFulfillmentOf> inFulfillmentOfList, List<DocumentationOf> documentationOfList,
			List<RelatedDocument> relatedDocumentList, EncompassingEncounter encounter, String l2TemplateFilename, List<Section> sectionList,
			byte[] file, String mediaType) {
		this.countryCode = countryCode;
		// a new document gets a new unique id (the extension, which the XDS metadata take as the document's unique id)
		this.id = id != null ? id : new Identifier(custodian != null && !empty(custodian.getOid()) ? custodian.getOid() : "2.25", CdaUtilities.generateOID());
		this.typeCode = typeCode;
		this.title = title;
		this.effectiveTime = effectiveTime;
		this.confidentialityCode = confidentialityCode;
		this.locale = locale;
		this.setId = setId;
		this.version = version;
		this.patient = patient;
		this.templateIds = templateIds;
		this.guardianList = guardianList;
		this.authorDevice = authorDevice;
		this.authorList = authorList;
		this.dataEnterer = dataEnterer;
		this.custodian = custodian;
		this.informationRecipientList = informationRecipientList;
		this.legalAuthenticator = legalAuthenticator;
		this.participantList = participantList;
		this.inFulfillmentOfList = inFulfillmentOfList;
		this.documentationOfList = documentationOfList;
		this.relatedDocumentList = relatedDocumentList;
		this.encounter = encounter;
		this.l2TemplateFilename = l2TemplateFilename;
		this.sectionList = sectionList;
		this.file = file;
		this.mediaType = mediaType;
	}

	/**
	 * The template ids of these roots.
	 */
	protected static List<Identifier> templateIds(String... roots) {
		// Each root becomes an Identifier with no extension, in argument order; no roots gives an
		// empty list.
		List<Identifier> ids = new ArrayList<>();
		for (String root : roots) ids.add(new Identifier(root));
		return ids;
	}

	/**
	 * The template ids of the list followed by those of these roots.
	 */
	protected static List<Identifier> templateIds(List<Identifier> first, String... roots) {
		// Builds a new list, so the given list is not modified. A null first list counts as empty,
		// so templateIds(null, "a") yields just the id of "a".
		List<Identifier> ids = new ArrayList<>();
		if (first != null) ids.addAll(first);
		ids.addAll(templateIds(roots));
		return ids;
	}

	/**
	 * Appends at the end of the parent, so the order of calls in getCda is the order of elements
	 * in the XML, which the CDA schema checks. Moving a call moves the element.
	 */
	static Element add(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(NS, name);
		parent.appendChild(e);
		return e;
	}

	static void set(Element e, String attr, String value) {
		// An empty value is skipped like null, so the attribute is missing rather than written as
		// "".
		if (value != null && !value.isEmpty()) e.setAttribute(attr, value);
	}

	static void text(Element parent, String name, String value) {
		// Unlike set, this leaves out the whole element, not just a value.
		if (!empty(value)) add(parent, name).setTextContent(value);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Always writes the element, so callers that want it optional (setId, facility id) check
	 * hasValue themselves. Root and extension are each dropped when empty.
	 */
	static void identifier(Element parent, String name, Identifier id) {
		Element e = add(parent, name);
		if (id == null || !id.hasValue()) {
			e.setAttribute("nullFlavor", "NI");
			return;
		}
		set(e, "root", id.getRoot());
		set(e, "extension", id.getExtension());
	}

	/**
	 * Appends the fixed offset "+0000" to the 14-digit yyyyMMddHHmmss stamp, giving a 19-character
	 * value.
	 */
	private static String ts(Date date) {
		return DateTimeUtilities.getDateUTC(date, "yyyyMMddHHmmss") + "+0000";
	}

	/**
	 * The element is written even without a date; null becomes nullFlavor NI instead of a value.
	 */
	static void time(Element parent, String name, Date date) {
		Element e = add(parent, name);
		if (date != null) e.setAttribute("value", ts(date));
		else e.setAttribute("nullFlavor", "NI");
	}

	/**
	 * Writes the element even for a missing concept. Callers that want it optional (functionCode,
	 * device code) test for null before calling, while section code relies on the NI form.
	 */
	static void concept(Element parent, String name, ConceptDescriptor cd) {
		Element e = add(parent, name);
		if (cd == null || !cd.hasValue()) {
			e.setAttribute("nullFlavor", "NI");
			return;
		}
		set(e, "code", cd.getCode());
		set(e, "codeSystem", cd.getCodeSystem());
		set(e, "codeSystemName", cd.getCodeSystemName());
		set(e, "displayName", cd.getDisplay());
	}

	/**
	 * Writes one child per array entry, always in the order prefix, given, family. If all three
	 * arrays are null, the name element is left empty.
	 */
	private static void name(Element parent, String[] prefix, String[] given, String[] family) {
		Element name = add(parent, "name");
		if (prefix != null) for (String p : prefix) add(name, "prefix").setTextContent(p);
		if (given != null) for (String g : given) add(name, "given").setTextContent(g);
		if (family != null) for (String f : family) add(name, "family").setTextContent(f);
	}

	/**
	 * An assigned role (assignedAuthor, assignedEntity, ...) of a person with its person element.
	 */
	static void person(Element role, MedicalPerson mp, String personElement) {
		// Each uid gets its own id element carrying only an extension, with no root. A missing
		// person or an empty uid array gives a single NI id, because an assigned role needs at
		// least one id.
		SpiritUserClientDto p = mp != null ? mp.getPerson() : null;
		if (p == null || p.getUid() == null || p.getUid().length == 0) {
			add(role, "id").setAttribute("nullFlavor", "NI");
		} else {
			for (String uid : p.getUid()) add(role, "id").setAttribute("extension", uid);
		}
		// Without a person the role holds only the NI id; no telecom, person element or
		// organization follows.
		if (p == null) return;
		// Phone numbers are written with use WP and a tel: prefix, mail addresses only with a
		// mailto: prefix. All phones come before all mails, and both come before the person
		// element, as the schema orders them.
		for (String tel : p.getTelephoneNumber()) {
			Element t = add(role, "telecom");
			t.setAttribute("use", "WP");
			t.setAttribute("value", "tel:" + tel);
		}
		for (String mail : p.getMail()) add(role, "telecom").setAttribute("value", "mailto:" + mail);
		name(add(role, personElement), p.getTitle(), p.getGivenName(), p.getSurname());
		// The login organisation is written through organization, so it gets the same id or NI and
		// optional name.
		if (p.getLoginOrganisation() != null) organization(add(role, "representedOrganization"), p.getLoginOrganisation());
	}

	/**
	 * o must not be null: each caller checks for null before calling. An empty OID gives an id
	 * with nullFlavor NI, and an empty name is left out.
	 */
	static void organization(Element org, IOrganization o) {
		Element id = add(org, "id");
		if (!empty(o.getOid())) id.setAttribute("root", o.getOid());
		else id.setAttribute("nullFlavor", "NI");
		if (!empty(o.getOrganisationName())) add(org, "name").setTextContent(o.getOrganisationName());
	}

	/**
	 * Writes recordTarget/patientRole. Ids come first from the logical id, then from the PID list,
	 * followed by the address and the patient element.
	 */
	private void patient(Element cda) {
		Element role = add(add(cda, "recordTarget"), "patientRole");
		String logicalId = patient != null ? patient.getLogicalId() : null;
		boolean anyId = false;
		if (!empty(logicalId)) {
			// CX form "id^^^&root&ISO"
			String[] cx = logicalId.split("\\^", -1);
			// With fewer than four fields the root is null, and set leaves it out, so the id has
			// only an extension. An empty fourth field also gives no root.
			String root = cx.length > 3 ? cx[3].replace("&ISO", "").replace("&", "") : null;
			Element id = add(role, "id");
			set(id, "root", root);
			set(id, "extension", cx[0]);
			anyId = true;
		}
		if (patient != null && patient.getPid() != null) {
			for (EhrPIDClientDto pid : patient.getPid()) {
				// A PID is skipped when it has no patient id, or when the logical id begins with
				// that id and "^". With logical id "123^^^&1.2.3&ISO", PID "123" is skipped
				// whatever its domain, while PID "12" is written.
				if (empty(pid.getPatientID()) || (!empty(logicalId) && logicalId.startsWith(pid.getPatientID() + "^"))) continue;
				Element id = add(role, "id");
				// A PID without a domain gets an id with only an extension.
				if (pid.getDomain() != null) set(id, "root", pid.getDomain().getAuthUniversalID());
				set(id, "extension", pid.getPatientID());
				anyId = true;
			}
		}
		// patientRole needs at least one id, so NI stands in when neither source gave one.
		if (!anyId) add(role, "id").setAttribute("nullFlavor", "NI");
		// Only street, city or zip trigger the address; a state or country alone writes no addr.
		// Inside addr the order is street, postal code, city, state, country.
		if (patient != null && (!empty(patient.getStreetAddress()) || !empty(patient.getCity()) || !empty(patient.getZip()))) {
			Element addr = add(role, "addr");
			text(addr, "streetAddressLine", patient.getStreetAddress());
			text(addr, "postalCode", patient.getZip());
			text(addr, "city", patient.getCity());
			text(addr, "state", patient.getState());
			text(addr, "country", patient.getCountry());
		}
		// patient and its name are written even when patient is null, leaving an empty name
		// element.
		Element p = add(role, "patient");
		Element name = add(p, "name");
		if (patient != null && !empty(patient.getGivenName())) add(name, "given").setTextContent(patient.getGivenName());
		if (patient != null && !empty(patient.getFamilyName())) add(name, "family").setTextContent(patient.getFamilyName());
		if (patient != null && !empty(patient.getSex())) {
			Element g = add(p, "administrativeGenderCode");
			// The sex value is copied unmapped as the code, with the code system OID fixed here.
			g.setAttribute("code", patient.getSex());
			g.setAttribute("codeSystem", "2.16.840.1.113883.5.1");
		}
		// The birth date is written as given, not formatted through ts.
		if (patient != null && !empty(patient.getBirthdate())) add(p, "birthTime").setAttribute("value", patient.getBirthdate());
		if (guardianList != null) {
			for (MedicalPerson guardian : guardianList) {
				// A guardian element is written for each list entry, even when that entry has no
				// person, in which case it stays empty.
				Element g = add(p, "guardian");
				SpiritUserClientDto gp = guardian.getPerson();
				if (gp != null) name(add(g, "guardianPerson"), gp.getTitle(), gp.getGivenName(), gp.getSurname());
			}
		}
	}

	/**
	 * The document as CDA R2 XML.
	 */
	public Document getCda() {
		// A new DOM is built on every call and no field is changed, so repeated calls give equal,
		// independent documents.
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespace awareness the createElementNS and setAttributeNS calls below would
			// not produce proper namespaced nodes.
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// The checked exception becomes unchecked, so getCda declares no exceptions.
			throw new IllegalStateException(e);
		}
		Element cda = doc.createElementNS(NS, "ClinicalDocument");
		doc.appendChild(cda);
		// The xsi prefix is declared on the root, so it is in scope for every element of the
		// document.
		cda.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		if (!empty(countryCode)) add(cda, "realmCode").setAttribute("code", countryCode);
		// Fixed typeId root and extension, written in every document whatever its type.
		Element typeId = add(cda, "typeId");
		typeId.setAttribute("root", "2.16.840.1.113883.1.3");
		typeId.setAttribute("extension", "POCD_HD000040");
		// Template ids come out in list order; a null entry is written as an NI templateId.
		if (templateIds != null) for (Identifier t : templateIds) identifier(cda, "templateId", t);
		identifier(cda, "id", id);
		Element code = add(cda, "code");
		// The type code goes into the LOINC code system OID; without a code the element is kept
		// with nullFlavor NI.
		if (!empty(typeCode)) {
			code.setAttribute("code", typeCode);
			code.setAttribute("codeSystem", "2.16.840.1.113883.6.1");
		} else {
			code.setAttribute("nullFlavor", "NI");
		}
		if (!empty(title)) add(cda, "title").setTextContent(title);
		time(cda, "effectiveTime", effectiveTime);
		Element conf = add(cda, "confidentialityCode");
		if (!empty(confidentialityCode)) {
			conf.setAttribute("code", confidentialityCode);
			conf.setAttribute("codeSystem", "2.16.840.1.113883.5.25");
		} else {
			conf.setAttribute("nullFlavor", "NI");
		}
		if (!empty(locale)) add(cda, "languageCode").setAttribute("code", locale);
		// Unlike id, setId is left out entirely when it has no value.
		if (setId != null && setId.hasValue()) identifier(cda, "setId", setId);
		if (!empty(version)) add(cda, "versionNumber").setAttribute("value", version);
		patient(cda);
		boolean anyAuthor = false;
		if (authorList != null) {
			for (MedicalPerson a : authorList) {
				Element author = add(cda, "author");
				if (a.getFunctionCode() != null) concept(author, "functionCode", a.getFunctionCode());
				// An author without its own time takes the document's effectiveTime; if both are
				// null, time is NI.
				time(author, "time", a.getEffectiveTime() != null ? a.getEffectiveTime() : effectiveTime);
				person(add(author, "assignedAuthor"), a, "assignedPerson");
				anyAuthor = true;
			}
		}
		// The device author comes after all person authors and gets a separate author element.
		if (authorDevice != null) {
			Element author = add(cda, "author");
			if (authorDevice.getFunctionCode() != null) concept(author, "functionCode", authorDevice.getFunctionCode());
			time(author, "time", authorDevice.getDateTime() != null ? authorDevice.getDateTime() : effectiveTime);
			Element assigned = add(author, "assignedAuthor");
			identifier(assigned, "id", authorDevice.getIdentifier());
			Element dev = add(assigned, "assignedAuthoringDevice");
			if (authorDevice.getCode() != null) concept(dev, "code", authorDevice.getCode());
			if (!empty(authorDevice.getManufacturerModelName())) add(dev, "manufacturerModelName").setTextContent(authorDevice.getManufacturerModelName());
			if (!empty(authorDevice.getSoftwareName())) add(dev, "softwareName").setTextContent(authorDevice.getSoftwareName());
			if (authorDevice.getOrganization() != null) organization(add(assigned, "representedOrganization"), authorDevice.getOrganization());
			anyAuthor = true;
		}
		// A CDA header needs at least one author, so without persons and device a placeholder is
		// written. The author itself and its assignedAuthor id both carry NI, and time uses the
		// document time.
		if (!anyAuthor) {
			Element author = add(cda, "author");
			author.setAttribute("nullFlavor", "NI");
			time(author, "time", effectiveTime);
			add(add(author, "assignedAuthor"), "id").setAttribute("nullFlavor", "NI");
		}
		if (dataEnterer != null) person(add(add(cda, "dataEnterer"), "assignedEntity"), dataEnterer, "assignedPerson");
		// The custodian chain is always written. Without a custodian the organization holds only
		// an NI id and no name.
		Element custodianOrg = add(add(add(cda, "custodian"), "assignedCustodian"), "representedCustodianOrganization");
		if (custodian != null) organization(custodianOrg, custodian);
		else add(custodianOrg, "id").setAttribute("nullFlavor", "NI");
		if (informationRecipientList != null) {
			for (MedicalPerson r : informationRecipientList) {
				// Each recipient gets its own informationRecipient element; without a person the
				// intendedRecipient stays empty.
				Element intended = add(add(cda, "informationRecipient"), "intendedRecipient");
				SpiritUserClientDto p = r.getPerson();
				if (p != null) name(add(intended, "informationRecipient"), p.getTitle(), p.getGivenName(), p.getSurname());
			}
		}
		if (legalAuthenticator != null) {
			Element la = add(cda, "legalAuthenticator");
			// The signing time comes only from the authenticator, with no fallback to the document
			// time; null gives NI. The signature code is always S.
			time(la, "time", legalAuthenticator.getEffectiveTime());
			add(la, "signatureCode").setAttribute("code", "S");
			person(add(la, "assignedEntity"), legalAuthenticator, "assignedPerson");
		}
		if (participantList != null) {
			for (MedicalPerson p : participantList) {
				Element part = add(cda, "participant");
				// An empty type code defaults to IND; classCode is always PRS.
				part.setAttribute("typeCode", !empty(p.getTypeCode()) ? p.getTypeCode() : "IND");
				Element role = add(part, "associatedEntity");
				role.setAttribute("classCode", "PRS");
				SpiritUserClientDto up = p.getPerson();
				if (up != null) name(add(role, "associatedPerson"), up.getTitle(), up.getGivenName(), up.getSurname());
			}
		}
		if (inFulfillmentOfList != null)
			for (InFulfillmentOf o : inFulfillmentOfList) {
				Element order = add(add(cda, "inFulfillmentOf"), "order");
				// An order without ids still gets one id, with nullFlavor NI, because identifier
				// is called with null.
				if (o.getOrderIdList().isEmpty()) identifier(order, "id", null);
				for (Identifier orderId : o.getOrderIdList()) identifier(order, "id", orderId);
			}
		if (documentationOfList != null) {
			for (DocumentationOf documentationOf : documentationOfList) {
				Element event = add(add(cda, "documentationOf"), "serviceEvent");
				set(event, "classCode", documentationOf.getClassCode());
				if (documentationOf.getServiceEventCode() != null) concept(event, "code", documentationOf.getServiceEventCode());
				Element et = add(event, "effectiveTime");
				// low is always written, as NI when there is no start time; high only when an end
				// time exists.
				time(et, "low", documentationOf.getEffectiveTime());
				if (documentationOf.getEndTime() != null) time(et, "high", documentationOf.getEndTime());
				for (MedicalPerson perf : documentationOf.getPerformerList()) {
					Element performer = add(event, "performer");
					performer.setAttribute("typeCode", "PRF");
					person(add(performer, "assignedEntity"), perf, "assignedPerson");
				}
			}
		}
		if (relatedDocumentList != null) {
			for (RelatedDocument r : relatedDocumentList) {
				Element rel = add(cda, "relatedDocument");
				// An empty type code defaults to RPLC; a parent document without ids gets one NI
				// id, as for orders.
				rel.setAttribute("typeCode", !empty(r.getTypeCode()) ? r.getTypeCode() : "RPLC");
				Element parent = add(rel, "parentDocument");
				if (r.getDocumentIdList().isEmpty()) identifier(parent, "id", null);
				for (Identifier parentId : r.getDocumentIdList()) identifier(parent, "id", parentId);
			}
		}
		// componentOf is written only when the encounter has a value, so an encounter object
		// without data adds nothing.
		if (encounter != null && encounter.hasValue()) {
			Element enc = add(add(cda, "componentOf"), "encompassingEncounter");
			for (Identifier eid : encounter.getEncounterIdList()) identifier(enc, "id", eid);
			if (encounter.getCode() != null) concept(enc, "code", encounter.getCode());
			Element et = add(enc, "effectiveTime");
			time(et, "low", encounter.getAdmitDateTime());
			if (encounter.getDischargeDateTime() != null) time(et, "high", encounter.getDischargeDateTime());
			for (MedicalPerson p : encounter.getEncounterParticipantList()) {
				Element participant = add(enc, "encounterParticipant");
				// An empty type code defaults to ATND.
				participant.setAttribute("typeCode", !empty(p.getTypeCode()) ? p.getTypeCode() : "ATND");
				person(add(participant, "assignedEntity"), p, "assignedPerson");
			}
			HealthcareFacility facility = encounter.getHealthcareFacility();
			if (facility != null) {
				Element f = add(add(enc, "location"), "healthCareFacility");
				// The facility id is written only when it has a value, so an NI id is never
				// emitted here.
				if (facility.getId() != null && facility.getId().hasValue()) identifier(f, "id", facility.getId());
				if (facility.getCode() != null) concept(f, "code", facility.getCode());
				if (facility.getLocation() != null && !empty(facility.getLocation().getLocationName()))
					add(add(f, "location"), "name").setTextContent(facility.getLocation().getLocationName());
				if (facility.getOrganization() != null) organization(add(f, "serviceProviderOrganization"), facility.getOrganization());
			}
		}
		// With a file the body is nonXMLBody and the method returns here, so sections and level 2
		// text are never written. Three bytes, for example, become four base64 characters.
		if (file != null) {
			Element text = add(add(add(cda, "component"), "nonXMLBody"), "text");
			set(text, "mediaType", mediaType);
			text.setAttribute("representation", "B64");
			text.setTextContent(Base64.getEncoder().encodeToString(file));
			return doc;
		}
		// A structuredBody is written even when sectionList is null, leaving it empty.
		Element body = add(add(cda, "component"), "structuredBody");
		if (sectionList != null) {
			for (Section s : sectionList) {
				Element section = add(add(body, "component"), "section");
				for (Identifier t : s.getTemplateIdList()) identifier(section, "templateId", t);
				if (s.getId() != null) identifier(section, "id", s.getId());
				// Code is always written and is NI when the section has none.
				concept(section, "code", s.getCode());
				if (!empty(s.getTitle())) add(section, "title").setTextContent(s.getTitle());
				Element text = add(section, "text");
				// The narrative is set as a text node, so markup in it is escaped rather than
				// parsed. Without a narrative the text element is still written, empty, before the
				// entries.
				text.setTextContent(s.getNarrativeText() != null ? s.getNarrativeText() : "");
				List<Element> entries = CdaEntries.write(section, s);
				// Level 2 text is generated only when all four hold: no narrative, at least one
				// returned entry, a template file name, and a section code. The code's own code
				// value selects the template.
				if (s.getNarrativeText() == null && !entries.isEmpty() && !empty(l2TemplateFilename) && s.getCode() != null)
					level2(s.getCode().getCode(), text, entries);
			}
		}
		return doc;
	}

	/**
	 * The narrative text of a section from its entries, by the template of the section's code in the
	 * level 2 template file; a template file without that template leaves the text empty.
	 */
	private void level2(String templateName, Element text, List<Element> entries) {
		try {
			// The creator is obtained by file name on each call, once per qualifying section.
			CdaL2Creator creator = CdaL2Creator.getInstance(l2TemplateFilename);
			if (creator.hasTemplate(templateName))
				creator.createLevel2(templateName, locale != null ? locale.split("[-_]")[0] : null, text, new ArrayList<Node>(entries));
		} catch (Exception e) {
			// Any failure, including one from getInstance, becomes an unchecked exception naming
			// the section code and template file, so getCda fails as a whole rather than returning
			// a document with partial text.
			throw new IllegalStateException("level 2 text of section " + templateName + " by " + l2TemplateFilename + ": " + e.getMessage(), e);
		}
	}
}
