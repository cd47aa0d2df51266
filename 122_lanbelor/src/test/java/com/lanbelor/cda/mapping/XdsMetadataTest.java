/*
 * Checks how XdsMetadata turns two CDA documents from test resources into XDS metadata: the
 * submission set, the document entry and the client DTOs of a whole source submission. Each test
 * parses the files anew through cda, so a test that removes elements changes only its own copy.
 * Expected values come from the CDA headers, from codes given as arguments and from display names
 * looked up for codes. The error tests pin the exact exception messages for a missing author,
 * practice setting, patient role or id root and for an unknown code.
 */
package com.lanbelor.cda.mapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CDA R2 documents (test resources: a discharge summary and a laboratory report written by a device)
 * to XDS submission set and document metadata.
 */
class XdsMetadataTest {

	/**
	 * Patient id in CX form: the id, then the assigning authority OID with type ISO after three
	 * separators.
	 */
	private static final String PATIENT = "P-100^^^&1.2.40.0.34.99.111.1.3&ISO";
	/**
	 * Organisation in XON form with the OID as its tenth component, as the document entry and the
	 * user's submission set give it.
	 */
	private static final String KLINIKUM = "Landesklinikum Musterstadt^^^^^^^^^1.2.40.0.34.99.111.1.5";
	/**
	 * Person in XCN form: id, family and given name, the title as sixth component, then the
	 * assigning authority.
	 */
	private static final String STERN = "A-7^Stern^Isabella^^^Dr.^^^&1.2.40.0.34.99.111.1.4&ISO";
	/**
	 * The lab report's device author, in XCN form like a person.
	 */
	private static final String LAB_DEVICE = "LIS-1^LabSys^LabSys 5.2^^^^^^&1.2.40.0.34.99.111.1.8&ISO";
	/**
	 * Code system of the practice setting, facility and some event codes.
	 */
	private static final String SNOMED = "2.16.840.1.113883.6.96";

	/**
	 * Parses a fresh copy on every call, so removals in one test never reach another.
	 */
	private static Document cda(String name) throws Exception {
		return new XmlReader().read(new File("122_lanbelor/src/test/resources/cda/" + name));
	}

	private static Element discharge() throws Exception {
		return cda("discharge-summary.xml").getDocumentElement();
	}

	private static Element lab() throws Exception {
		return cda("lab-report.xml").getDocumentElement();
	}

	/**
	 * Removes the first element of that name in the HL7 v3 namespace anywhere below the document;
	 * if there is none, item(0) is null and the call throws NullPointerException.
	 */
	private static void remove(Element elemClinicalDocument, String strName) {
		Element elem = (Element) elemClinicalDocument.getElementsByTagNameNS("urn:hl7-org:v3", strName).item(0);
		elem.getParentNode().removeChild(elem);
	}

	/**
	 * Two overloads are needed because the metadata model holds the scheme as a list and the
	 * client DTO as an array; each expects exactly one scheme.
	 */
	private static void assertCode(String strCode, String strDisplay, String strScheme, IHEClassification objCode) {
		assertEquals(strCode, objCode.getNodeRepresentation());
		assertEquals(strDisplay, objCode.getValue());
		assertEquals(Arrays.asList(strScheme), objCode.getSchema());
	}

	private static void assertCode(String strCode, String strDisplay, String strScheme, IHEClassificationClientDto objCode) {
		assertEquals(strCode, objCode.getNodeRepresentation());
		assertEquals(strDisplay, objCode.getValue());
		assertArrayEquals(new String[] { strScheme }, objCode.getSchema());
	}

	@Test
	void submissionSetFromCdaHeaderAndUser() throws Exception {
		SubmissionSetMetadata ss = new XdsMetadata().getSubmissionSetMetadata(discharge(), PATIENT, true);
		assertEquals(PATIENT, ss.getPatientID());
		assertEquals("Entlassungsbrief", ss.getName());
		assertEquals("Description of Entlassungsbrief", ss.getDescription());
		// Submission time as fourteen digits, year down to seconds.
		assertEquals("20240115093000", ss.getSubmissionTime());
		AuthorMetadata author = ss.getAuthor().get(0);
		// The submission set's author institution carries urn:oid: before the OID, unlike the
		// document entry's.
		assertEquals(Arrays.asList("Landesklinikum Musterstadt^^^^^^^^^urn:oid:1.2.40.0.34.99.111.1.5"), author.getAuthorInstitution());
		assertEquals(STERN, author.getAuthorPerson());
		assertCode("11490-0", "Physician Discharge summary", "2.16.840.1.113883.6.1", ss.getContentTypeCode());
		IntendedRecipient recipient = ss.getIntendedRecipients().get(0);
		assertEquals("Ordination Dr. Hausarzt^^^^^^^^^urn:oid:1.2.40.0.34.99.111.1.7", recipient.getOrganisation());
		assertEquals("R-1^Hausarzt^Max^^^^^^&1.2.40.0.34.99.111.1.6&ISO", recipient.getPerson());

		// device author, organisation id with extension, given content type and submission time
		SubmissionSetMetadata labSs = new XdsMetadata().getSubmissionSetMetadata(lab(), "34133-9", "P-200^^^&1.2.40.0.34.99.111.1.3&ISO", "20240202100000+0100", "1.2.40.0.34.99.111", false);
		// The source id is the OID passed as argument.
		assertEquals("1.2.40.0.34.99.111", labSs.getSourceID());
		// The given time 20240202100000+0100 comes out as 20240202090000, shifted by its one hour
		// offset.
		assertEquals("20240202090000", labSs.getSubmissionTime());
		// The organisation id has an extension, so the OID with &ISO is the sixth component and
		// the extension LAB the tenth.
		assertEquals(Arrays.asList("Zentrallabor Musterstadt^^^^^1.2.40.0.34.99.111.1.9&ISO^^^^LAB"), labSs.getAuthor().get(0).getAuthorInstitution());
		assertEquals(LAB_DEVICE, labSs.getAuthor().get(0).getAuthorPerson());
		assertCode("34133-9", "Summary of episode note", "2.16.840.1.113883.6.1", labSs.getContentTypeCode());
		// A report without intended recipients gives null, not an empty list.
		assertNull(labSs.getIntendedRecipients());

		// the submission set of a logged-in user
		SpiritOrganisationClientDto org = new SpiritOrganisationClientDto() {
			{
				oid = "1.2.40.0.34.99.111.1.5";
				organisationName = "Landesklinikum Musterstadt";
			}
		};
		SpiritUserClientDto user = new SpiritUserClientDto() {
			{
				uid = new String[] { "U-1" };
				surname = new String[] { "Huber" };
				// Two given names fill the third and fourth components of the author's XCN.
				givenName = new String[] { "Franz", "Josef" };
				title = new String[] { "Dr." };
				loginOrganisation = org;
			}
		};
		SubmissionSetClientDto userSs = new XdsMetadata().getSubmissionSet(user, PATIENT, "Befunde", "Befunde Jan.", "11488-4", "de");
		// The author's assigning authority is the OID of the user's login organisation.
		assertEquals("U-1^Huber^Franz^Josef^^Dr.^^^&1.2.40.0.34.99.111.1.5&ISO", userSs.getAuthor().get(0).getPerson());
		assertEquals(Arrays.asList(KLINIKUM), userSs.getAuthor().get(0).getInstitution());
		// The display name is looked up for the content type code 11488-4 passed here.
		assertCode("11488-4", "Consult note", "2.16.840.1.113883.6.1", userSs.getContentTypeCode());
	}

	@Test
	void submissionSetWithoutAuthorFails() throws Exception {
		Element elemCda = discharge();
		remove(elemCda, "author");
		// Without an author element the submission set cannot be built.
		Exception e = assertThrows(Exception.class, () -> new XdsMetadata().getSubmissionSetMetadata(elemCda, PATIENT, false));
		assertEquals("No required author institution information available in ClinicalDocument.", e.getMessage());
	}

	@Test
	void documentEntryFromCdaHeader() throws Exception {
		DocumentMetadata doc = new XdsMetadata().getDocumentMetadata(discharge(), null, "22232009", "urn:ihe:pcc:xphr:2007", null, PATIENT, PATIENT, false);
		// The unique id is the CDA id's root and extension joined by ^.
		assertEquals("1.2.40.0.34.99.111.1.1^DOC-4711", doc.getUniqueID());
		assertTrue(doc.getUUID().startsWith("urn:uuid:"));
		assertEquals("Entlassungsbrief", doc.getName());
		assertEquals(STERN, doc.getAuthor().get(0).getAuthorPerson());
		assertEquals(Arrays.asList(KLINIKUM), doc.getAuthor().get(0).getAuthorInstitution());
		assertEquals("A-8^Primar^Otto^^^Prim. Dr.^^^&1.2.40.0.34.99.111.1.4&ISO", doc.getLegalAuthenticator());
		assertEquals("de-AT", doc.getLanguageCode());
		assertEquals("20240115093000", doc.getCreationTime());
		assertEquals("20240110070000", doc.getServiceStartTime());
		assertEquals("20240115080000", doc.getServiceStopTime());
		assertCode("11490-0", "Physician Discharge summary", "2.16.840.1.113883.6.1", doc.getTypeCode());
		assertCode("11490-0", "Physician Discharge summary", "2.16.840.1.113883.6.1", doc.getClassCode());
		assertCode("N", "normal", "2.16.840.1.113883.5.25", doc.getConfidentialityCode().get(0));
		assertCode("394802001", "General medicine", SNOMED, doc.getPracticeSettingCode());
		assertCode("22232009", "Hospital", SNOMED, doc.getHealthcareFacilityCode());
		assertCode("urn:ihe:pcc:xphr:2007", "Personal Health Records", "1.3.6.1.4.1.19376.1.2.3", doc.getFormatCode());
		assertCode("71388002", "Procedure", SNOMED, doc.getEventCode().get(0));
		// Source patient info as PID field and value pairs taken from the CDA's record target.
		assertEquals(Arrays.asList("PID-3|" + PATIENT, "PID-5|Mustermann^Herbert", "PID-7|19701224", "PID-8|M", "PID-11|Hauptstrasse 1^^Wien^Wien^1010^AUT", "PID-13|+43.1.5555"),
				doc.getSourceRecordTargetInfo());

		// lab report: codes without display looked up, device author, notifiable condition as event
		DocumentMetadata labDoc = new XdsMetadata().getDocumentMetadata(lab(), "394609007", "35971002", "urn:ihe:lab:xd-lab:2008", "11502-2", PATIENT, null, false);
		assertEquals("1.2.40.0.34.99.111.2.1", labDoc.getUniqueID());
		assertEquals(LAB_DEVICE, labDoc.getAuthor().get(0).getAuthorPerson());
		// The lab report has no legal authenticator, so the field stays null.
		assertNull(labDoc.getLegalAuthenticator());
		assertEquals("de-AT", labDoc.getLanguageCode());
		assertCode("11502-2", "Laboratory report", "2.16.840.1.113883.6.1", labDoc.getTypeCode());
		assertCode("11502-2", "Laboratory report", "2.16.840.1.113883.6.1", labDoc.getClassCode());
		assertCode("N", "normal", "2.16.840.1.113883.5.25", labDoc.getConfidentialityCode().get(0));
		assertCode("394609007", "General surgery", SNOMED, labDoc.getPracticeSettingCode());
		assertCode("35971002", "Ambulatory care site", SNOMED, labDoc.getHealthcareFacilityCode());
		// The service event code comes first and the condition code second, as the indexes below
		// expect.
		assertEquals(2, labDoc.getEventCode().size());
		assertCode("26436-6", "Laboratory studies", "2.16.840.1.113883.6.1", labDoc.getEventCode().get(0));
		assertCode("A15", "Tuberkulose", "ICD-10 BMSG 2009", labDoc.getEventCode().get(1));
		assertEquals("20240201070000", labDoc.getServiceStartTime());
		// Start and stop are equal when the service has a single time.
		assertEquals("20240201070000", labDoc.getServiceStopTime());
	}

	@Test
	void documentEntryCodeAndHeaderErrors() throws Exception {
		// no practice setting in the CDA author and none given
		Exception noPractice = assertThrows(Exception.class, () -> new XdsMetadata().getDocumentMetadata(lab(), null, "35971002", null, null, PATIENT, null, false));
		assertEquals("No practiceSettingCode to set.", noPractice.getMessage());
		// a code that its value set doesn't hold
		Exception unknown = assertThrows(Exception.class, () -> new XdsMetadata().getDocumentMetadata(discharge(), null, "999", null, null, PATIENT, null, false));
		// The facility code 999 is checked against its value set and refused with the set's name.
		assertEquals("No value found for code '999' in SchemeSet 'HealthcareFacilityTypeCode'.", unknown.getMessage());
		// a CDA without recordTarget/patientRole
		Element elemCda = discharge();
		remove(elemCda, "recordTarget");
		Exception noPatient = assertThrows(Exception.class, () -> new XdsMetadata().getDocumentMetadata(elemCda, null, null, null, null, PATIENT, null, false));
		// The record target is removed as a whole, so its patientRole is missing too.
		assertEquals("There is no element patientRole in recordTarget of CDA available.", noPatient.getMessage());
	}

	@Test
	void clientDtosFromUserAndCda() throws Exception {
		// Two CDAs give one source submission with two documents, and its submission set is built
		// from the first CDA.
		XdsMetadata metadata = new XdsMetadata(new SpiritUserClientDto(), new ArrayList<Document>(List.of(cda("discharge-summary.xml"), cda("lab-report.xml"))), false);
		SubmissionSetClientDto ss = metadata.getSrcSubmission().getSubmissionSet();
		assertEquals("Entlassungsbrief", ss.getName());
		assertEquals(STERN, ss.getAuthor().get(0).getPerson());
		assertEquals("R-1^Hausarzt^Max^^^^^^&1.2.40.0.34.99.111.1.6&ISO", ss.getIntendedRecipient().get(0).getPerson());

		List<DocumentClientDto> docs = metadata.getSrcSubmission().getDocuments();
		assertEquals(2, docs.size());
		DocumentClientDto doc = docs.get(0);
		// A 2.25. unique id comes from a UUID, so it differs from the CDA's own id.
		assertTrue(doc.getUniqueId().startsWith("2.25."));
		assertEquals("text/xml", doc.getMimeType());
		assertEquals("de-AT", doc.getLanguageCode());
		assertEquals(Arrays.asList("OA"), doc.getAuthor().get(0).getRole());
		assertEquals(Arrays.asList("100"), doc.getAuthor().get(0).getSpecialty());
		assertEquals(Arrays.asList("^^Internet^office@klinikum.example"), doc.getAuthor().get(0).getTelecommunication());
		assertCode("394802001", "General medicine", SNOMED, doc.getPracticeSettingCode());
		assertEquals(Arrays.asList("SET-4711^^^&1.2.40.0.34.99.111.1.2&ISO^urn:elga:iti:xds:2014:ownDocument_setId"), doc.getReferenceIdList());
		// Each document refers to the submission set it belongs to.
		assertEquals(ss, doc.getSubmissionSet());
		// the CDA comes out as the document's bytes
		Document bytes = new XmlReader().read(doc.getBytes());
		// getUniqueId answers root^extension, so splitting on ^ and taking the first part gives
		// the root.
		assertEquals("1.2.40.0.34.99.111.1.1", XdsMetadata.getUniqueId(bytes.getDocumentElement()).split("\\^")[0]);

		DocumentClientDto labDoc = docs.get(1);
		assertCode("11502-2", "Laboratory report", "2.16.840.1.113883.6.1", labDoc.getTypeCode());
		assertNull(labDoc.getPracticeSettingCode());
		// The lab report holds neither a practice setting nor a reference id list, so both stay
		// null.
		assertNull(labDoc.getReferenceIdList());
		assertEquals(2, labDoc.getEventCode().size());

		// codes given to addDocumentMetadata replace the class, format and facility codes
		DocumentClientDto given = new XdsMetadata(new SpiritUserClientDto(), cda("discharge-summary.xml"), "394609007", "22232009", "urn:ihe:pcc:xphr:2007", "34133-9", "34133-9", false)
				.getSrcSubmission().getDocuments().get(0);
		// The given class code 34133-9 replaces the CDA's 11490-0.
		assertCode("34133-9", "Summary of episode note", "2.16.840.1.113883.6.1", given.getClassCode());
		assertCode("22232009", "Hospital", SNOMED, given.getHealthcareFacilityCode());
		// The practice setting stays the CDA's 394802001 although 394609007 was passed.
		assertCode("394802001", "General medicine", SNOMED, given.getPracticeSettingCode());
	}

	@Test
	void parentDocumentRelation() throws Exception {
		XdsMetadata metadata = new XdsMetadata();
		// Named by UUID with relationship RPLC, the parent and its relation are copied onto the
		// entry.
		DocumentMetadata replacing = metadata.getDocumentMetadata(discharge(), null, null, null, null, "urn:uuid:0b8c6e2a-1d3f-4c55-9a77-2f0e6b1d4a10", "RPLC", PATIENT, null, null, null, null, false, true);
		assertEquals("urn:uuid:0b8c6e2a-1d3f-4c55-9a77-2f0e6b1d4a10", replacing.getParentDocumentID());
		assertEquals("RPLC", replacing.getParentDocumentRelationship());

		// a relation without the parent's UUID sets nothing
		DocumentMetadata alone = new DocumentMetadata();
		// A null UUID with XFRM leaves both parent fields unset.
		metadata.setParentDocument(alone, null, "XFRM");
		assertNull(alone.getParentDocumentID());
		assertNull(alone.getParentDocumentRelationship());

		// a parent without UUID is given a UUID and unique id for the child to point at
		DocumentClientDto parent = new DocumentClientDto();
		DocumentClientDto child = new XdsMetadata(new SpiritUserClientDto(), cda("lab-report.xml"), "394609007", "35971002", "urn:ihe:lab:xd-lab:2008", "11502-2", "34133-9", parent, "APND", false)
				.getSrcSubmission().getDocuments().get(0);
		assertTrue(parent.getUUID().startsWith("urn:uuid:"));
		assertTrue(parent.getUniqueId().startsWith("2.25."));
		// The child refers to the parent both by the UUID written into it and by the object
		// itself.
		assertEquals(parent.getUUID(), child.getParentDocumentId());
		assertEquals("APND", child.getParentDocumentRelationShip());
		assertEquals(parent, child.getParentDocument());
	}

	@Test
	void referenceIdListAndUniqueId() throws Exception {
		assertEquals(Arrays.asList("SET-4711^^^&1.2.40.0.34.99.111.1.2&ISO^urn:elga:iti:xds:2014:ownDocument_setId"), XdsMetadata.getELGAReferenceIdList(discharge()));
		// Only the discharge summary holds a set id, so the lab report answers null.
		assertNull(XdsMetadata.getELGAReferenceIdList(lab()));
		assertEquals("1.2.40.0.34.99.111.1.1^DOC-4711", XdsMetadata.getUniqueId(discharge()));
		// The lab report's id has no extension, so the unique id is its root alone.
		assertEquals("1.2.40.0.34.99.111.2.1", XdsMetadata.getUniqueId(lab()));

		Element elemCda = lab();
		((Element) elemCda.getElementsByTagNameNS("urn:hl7-org:v3", "id").item(0)).removeAttribute("root");
		Exception e = assertThrows(Exception.class, () -> XdsMetadata.getUniqueId(elemCda));
		assertEquals("No root attribute in id element of ClinicalDocument is given.", e.getMessage());
	}
}
