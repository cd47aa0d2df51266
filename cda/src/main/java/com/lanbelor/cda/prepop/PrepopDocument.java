package com.lanbelor.cda.prepop;

import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The prepopulation data of an RFD form: a CDA header (ClinicalDocument of urn:hl7-org:v3) with the
 * document's id, the realm and language of the user, the patient (ids, name, sex, birth date), the
 * visit (visit number, admit date) and the parent document the form relates to.
 */
public class PrepopDocument {

	private static final String NS_HL7 = "urn:hl7-org:v3";

	private final Document cda;

	/**
	 * @param strCountryCode the realm (country) of the user, null for none
	 * @param strUniqueID the document's id: root, or root^extension
	 * @param strLocale the user's locale (e.g. de_AT), the document's language; null for none
	 * @param strVisitNr the visit number of the encounter, null for none
	 * @param datAdmitDate the admission date of the encounter, null for none
	 * @param objPatient the patient
	 * @param strParentUUID the XDSDocumentEntry.UUID of the parent document, null for none
	 * @param strParentUniqueId the unique id of the parent document (root, or root^extension), null for none
	 * @param strDocumentRelation the relation to the parent document (e.g. RPLC, APND), RPLC when none
	 */
	public PrepopDocument(String strCountryCode, String strUniqueID, String strLocale, String strVisitNr, Date datAdmitDate,
			EhrPatientClientDto objPatient, String strParentUUID, String strParentUniqueId, String strDocumentRelation)
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		cda = factory.newDocumentBuilder().newDocument();
		Element root = cda.createElementNS(NS_HL7, "ClinicalDocument");
		cda.appendChild(root);
		if (strCountryCode != null && !strCountryCode.isEmpty())
			add(root, "realmCode").setAttribute("code", strCountryCode);
		id(add(root, "id"), strUniqueID);
		add(root, "effectiveTime").setAttribute("value", DateTimeUtilities.getDateUTC(new Date(), "yyyyMMddHHmmss"));
		if (strLocale != null && !strLocale.isEmpty())
			add(root, "languageCode").setAttribute("code", strLocale.replace('_', '-'));

		Element patientRole = add(add(root, "recordTarget"), "patientRole");
		if (objPatient != null) {
			if (objPatient.getPid() != null)
				for (EhrPIDClientDto pid : objPatient.getPid()) {
					Element id = add(patientRole, "id");
					if (pid.getDomain() != null && pid.getDomain().getAuthUniversalID() != null)
						id.setAttribute("root", pid.getDomain().getAuthUniversalID());
					id.setAttribute("extension", pid.getPatientID());
				}
			Element patient = add(patientRole, "patient");
			Element name = add(patient, "name");
			if (objPatient.getGivenName() != null)
				add(name, "given").setTextContent(objPatient.getGivenName());
			if (objPatient.getFamilyName() != null)
				add(name, "family").setTextContent(objPatient.getFamilyName());
			if (objPatient.getSex() != null)
				add(patient, "administrativeGenderCode").setAttribute("code", objPatient.getSex());
			if (objPatient.getBirthdate() != null)
				add(patient, "birthTime").setAttribute("value", objPatient.getBirthdate());
		}

		if (strParentUniqueId != null || strParentUUID != null) {
			Element related = add(root, "relatedDocument");
			related.setAttribute("typeCode", strDocumentRelation != null && !strDocumentRelation.isEmpty() ? strDocumentRelation : "RPLC");
			Element parent = add(related, "parentDocument");
			if (strParentUniqueId != null)
				id(add(parent, "id"), strParentUniqueId);
			if (strParentUUID != null) {
				Element id = add(parent, "id");
				id.setAttribute("root", strParentUUID);
				id.setAttribute("assigningAuthorityName", "XDSDocumentEntry.UUID");
			}
		}

		if (strVisitNr != null || datAdmitDate != null) {
			Element encounter = add(add(root, "componentOf"), "encompassingEncounter");
			if (strVisitNr != null)
				add(encounter, "id").setAttribute("extension", strVisitNr);
			Element time = add(encounter, "effectiveTime");
			if (datAdmitDate != null)
				add(time, "low").setAttribute("value", DateTimeUtilities.getDateUTC(datAdmitDate, "yyyyMMddHHmmss"));
		}
	}

	/**
	 * The prepopulation document.
	 */
	public Document getCda() {
		return cda;
	}

	private Element add(Element parent, String name) {
		Element e = cda.createElementNS(NS_HL7, name);
		parent.appendChild(e);
		return e;
	}

	/** root^extension as the root and extension attributes, else the root alone */
	private static void id(Element id, String value) {
		String[] parts = value != null ? value.split("\\^") : new String[] { "" };
		id.setAttribute("root", parts[0]);
		if (parts.length == 2)
			id.setAttribute("extension", parts[1]);
	}
}
