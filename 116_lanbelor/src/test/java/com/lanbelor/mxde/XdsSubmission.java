/*
 * Builds ebRIM 3.0 request bodies as strings for MxdeHost.post. submitObjects wraps registry
 * objects, and submissionSet, slot and extId build the shared parts used by the three request
 * builders. Values are inserted without escaping, so callers pass XML-safe text, as PATIENT does.
 */
package com.lanbelor.mxde;

/**
 * Test support: XDS.b request bodies (ebRIM 3.0) for the mXDE handlers: a submission set with one
 * CDA document entry of the patient P-100 (FHIR domain of cs/mXDE.xml), an availability status
 * update and a Remove Documents request.
 */
public class XdsSubmission {

	/**
	 * Ampersands are written as &amp; because the value goes into XML. Parsed, it reads
	 * P-100^^^&1.2.40.0.34.99.111.1.3&ISO.
	 */
	public static final String PATIENT = "P-100^^^&amp;1.2.40.0.34.99.111.1.3&amp;ISO";
	public static final String PNR = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	public static final String UPDATE = "urn:ihe:iti:2010:UpdateDocumentSet";
	public static final String REMOVE = "urn:ihe:iti:2017:RemoveDocuments";

	static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	static String extId(String scheme, String object, String value) {
		// The id is the object id plus the four characters after urn:uuid: in the scheme. For
		// example, urn:uuid:a1 with scheme urn:uuid:96fdda7c-... gives urn:uuid:a1_96fd. A scheme
		// shorter than 13 characters throws StringIndexOutOfBoundsException.
		return "<rim:ExternalIdentifier id='" + object + "_" + scheme.substring(9, 13) + "' identificationScheme='" + scheme + "' registryObject='" + object
				+ "' value='" + value + "'/>";
	}

	static String submissionSet(String id, String uniqueId) {
		// Three external identifiers carry uniqueId, the fixed 1.2.40.0.34.99.111 and PATIENT. A
		// separate Classification with id id_cl classifies the package.
		return "<rim:RegistryPackage id='" + id + "'>" + slot("submissionTime", "20240115110000")
				+ extId("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", id, uniqueId)
				+ extId("urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", id, "1.2.40.0.34.99.111")
				+ extId("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", id, PATIENT) + "</rim:RegistryPackage>"
				+ "<rim:Classification id='" + id + "_cl' classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' classifiedObject='" + id + "'/>";
	}

	/**
	 * A Provide and Register request of one CDA document entry (its content goes as attachment).
	 */
	public static String provideAndRegister(String subSetId, String docId, String uniqueId) {
		// The submission set takes uniqueId + ".1", so for ...4711 the set is ...4711.1 and never
		// equals the document's id.
		String objects = submissionSet(subSetId, uniqueId + ".1")
				+ "<rim:ExtrinsicObject id='" + docId + "' mimeType='text/xml' objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ slot("creationTime", "20240115103000") + slot("sourcePatientId", PATIENT) + slot("languageCode", "de-AT")
				+ "<rim:Classification id='" + docId + "_f' classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + docId
				+ "' nodeRepresentation='urn:hl7-org:sdwg:ccda-structuredBody:2.1'>" + slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ extId("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", docId, PATIENT)
				+ extId("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", docId, uniqueId) + "</rim:ExtrinsicObject>"
				+ "<rim:Association id='" + docId + "_hm' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' sourceObject='"
				+ subSetId + "' targetObject='" + docId + "'>" + slot("SubmissionSetStatus", "Original") + "</rim:Association>";
		// cid:doc0@mxde is the content id MxdeHost.post gives its first attachment, so the
		// document content must come first.
		return "<xdsb:ProvideAndRegisterDocumentSetRequest xmlns:xdsb='urn:ihe:iti:xds-b:2007'>" + submitObjects(objects)
				+ "<xdsb:Document id='" + docId + "'><xop:Include xmlns:xop='http://www.w3.org/2004/08/xop/include' href='cid:doc0@mxde'/></xdsb:Document>"
				+ "</xdsb:ProvideAndRegisterDocumentSetRequest>";
	}

	/**
	 * An Update Document Set request setting the entry's availability status.
	 */
	public static String updateAvailabilityStatus(String subSetId, String docId, String newStatus) {
		return submitObjects(submissionSet(subSetId, "1.2.40.0.34.99.111.9." + subSetId.hashCode() % 1000 + 1000)
				+ "<rim:Association id='" + subSetId + "_us' associationType='urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus' sourceObject='"
				+ subSetId + "' targetObject='" + docId + "'>" + slot("OriginalStatus", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")
				+ slot("NewStatus", newStatus) + "</rim:Association>");
	}

	/**
	 * A Remove Documents request for the document at the repository.
	 */
	public static String removeDocuments(String repository, String uniqueId) {
		// One DocumentRequest naming the repository and the document unique id, with no
		// attachments.
		return "<rmd:RemoveDocumentsRequest xmlns:rmd='urn:ihe:iti:rmd:2017' xmlns:xdsb='urn:ihe:iti:xds-b:2007'><xdsb:DocumentRequest>"
				+ "<xdsb:RepositoryUniqueId>" + repository + "</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>" + uniqueId
				+ "</xdsb:DocumentUniqueId></xdsb:DocumentRequest></rmd:RemoveDocumentsRequest>";
	}

	static String submitObjects(String objects) {
		// Declares the lcm and rim namespaces that the rim: elements of every builder rely on.
		return "<lcm:SubmitObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
				+ "<rim:RegistryObjectList>" + objects + "</rim:RegistryObjectList></lcm:SubmitObjectsRequest>";
	}
}
