/*
 * Builds ebXML registry objects for tests by plain string concatenation. The helpers slot, code
 * and extId make the shared parts; document and submissionSet build entries from them, and
 * hasMember links the two. The wrappers register and provideAndRegister build request bodies
 * around the objects, and storedQuery builds a query body. Nothing is escaped, so every value must
 * already be valid XML text, and attributes are single-quoted, so a value containing ' breaks the
 * markup.
 */
package com.lanbelor.cdr.transformation;

/**
 * Test support: ebXML metadata of a submission (a submission set with one document entry and its
 * HasMember association, optionally a folder holding the document).
 */
public class XdsMetadata {

	/**
	 * The & subcomponent separators are written as &amp; because the string is pasted into XML as
	 * is; after parsing, the value reads with plain & characters.
	 */
	public static final String PATIENT = "P123^^^&amp;1.2.40.0.34.99&amp;ISO";

	/**
	 * Writes one Value per argument, in order; with no values the ValueList is empty.
	 */
	static String slot(String name, String... values) {
		StringBuilder sb = new StringBuilder("<rim:Slot name='" + name + "'><rim:ValueList>");
		for (String v : values) sb.append("<rim:Value>").append(v).append("</rim:Value>");
		return sb.append("</rim:ValueList></rim:Slot>").toString();
	}

	/**
	 * The code goes into nodeRepresentation, the code system into the codingScheme slot and the
	 * display into the Name.
	 */
	static String code(String scheme, String object, String id, String code, String system, String display) {
		return "<rim:Classification id='" + id + "' classificationScheme='" + scheme + "' classifiedObject='" + object + "' nodeRepresentation='" + code + "'>"
				+ slot("codingScheme", system) + "<rim:Name><rim:LocalizedString value='" + display + "'/></rim:Name></rim:Classification>";
	}

	/**
	 * Attaches the value to the registry object under the given identification scheme.
	 */
	static String extId(String scheme, String object, String id, String value) {
		return "<rim:ExternalIdentifier id='" + id + "' identificationScheme='" + scheme + "' registryObject='" + object + "' value='" + value + "'/>";
	}

	/**
	 * A document entry with all the metadata the mapping reads (hash and size those of "Hello World").
	 */
	public static String document(String entryUUID, String uniqueId, String title) {
		// Every child id is the entry UUID plus a suffix (_a, _c1 to _c6, _e1, _e2), so two
		// documents with different UUIDs never share an id.
		String d = entryUUID;
		// The urn:test:private slot matches the privateSlotNames that XdsFhirHost sets on
		// XdsOnFhir. sourcePatientInfo values carry their "PID-n|" prefix, and the author data
		// lives in slots of a classification whose nodeRepresentation is empty.
		return "<rim:ExtrinsicObject id='" + d + "' lid='" + d + "' mimeType='text/plain' objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1' status='urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'>"
				+ slot("creationTime", "20250301101500") + slot("languageCode", "de-AT") + slot("hash", "0a4d55a8d778e5022fab701977c5d840bbc486d0")
				+ slot("size", "11") + slot("repositoryUniqueId", XdsFhirHost.REPOSITORY) + slot("serviceStartTime", "20250301080000")
				+ slot("serviceStopTime", "20250301090000") + slot("sourcePatientId", PATIENT)
				+ slot("sourcePatientInfo", "PID-3|" + PATIENT, "PID-5|Muster^Max", "PID-7|19700101", "PID-8|M")
				+ slot("legalAuthenticator", "1234^Arzt^Anna^^^Dr.^^^&amp;1.2.40.0.34.99.4&amp;ISO") + slot("urn:test:private", "privateValue")
				+ "<rim:Name><rim:LocalizedString value='" + title + "'/></rim:Name>"
				+ "<rim:Description><rim:LocalizedString value='a comment'/></rim:Description>"
				+ "<rim:Classification id='" + d + "_a' classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d' classifiedObject='" + d + "' nodeRepresentation=''>"
				+ slot("authorPerson", "4711^Autor^Alois^^^Dr.^^^&amp;1.2.40.0.34.99.4&amp;ISO") + slot("authorInstitution", "Spital^^^^^&amp;1.2.40.0.34.99.3&amp;ISO^^^^1.2.40.0.34.99.3.1")
				+ slot("authorRole", "Fachärztin") + slot("authorSpeciality", "Innere Medizin") + "</rim:Classification>"
				+ code("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", d, d + "_c1", "18842-5", "2.16.840.1.113883.6.1", "Entlassungsbrief")
				+ code("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", d, d + "_c2", "N", "2.16.840.1.113883.5.25", "normal")
				+ code("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", d, d + "_c3", "urn:elga:dms:2015", "1.2.40.0.34.5.37", "Format")
				+ code("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", d, d + "_c4", "300", "1.2.40.0.34.5.2", "Krankenhaus")
				+ code("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", d, d + "_c5", "F001", "1.2.40.0.34.5.12", "Innere")
				+ code("urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31", d, d + "_c6", "11490-0", "2.16.840.1.113883.6.1", "Entlassungsbrief Arzt")
				+ extId("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", d, d + "_e1", PATIENT)
				+ extId("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", d, d + "_e2", uniqueId) + "</rim:ExtrinsicObject>";
	}

	/**
	 * A submission set.
	 */
	public static String submissionSet(String id, String uniqueId) {
		// Apart from the set's uniqueId, one external identifier carries the fixed source id
		// 1.2.40.0.34.99.7 and another the patient. The Classification with a classificationNode
		// follows the package as a sibling, so the whole string must go into an object list.
		return "<rim:RegistryPackage id='" + id + "'>" + slot("submissionTime", "20250301101600")
				+ "<rim:Name><rim:LocalizedString value='submission'/></rim:Name>"
				+ "<rim:Classification id='" + id + "_a' classificationScheme='urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d' classifiedObject='" + id + "' nodeRepresentation=''>"
				+ slot("authorPerson", "4711^Autor^Alois^^^Dr.^^^&amp;1.2.40.0.34.99.4&amp;ISO") + "</rim:Classification>"
				+ code("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", id, id + "_c1", "18842-5", "2.16.840.1.113883.6.1", "Entlassungsbrief")
				+ extId("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", id, id + "_e1", uniqueId)
				+ extId("urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", id, id + "_e2", "1.2.40.0.34.99.7")
				+ extId("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", id, id + "_e3", PATIENT) + "</rim:RegistryPackage>"
				+ "<rim:Classification id='" + id + "_cl' classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd' classifiedObject='" + id + "'/>";
	}

	/**
	 * Callers pass the submission set as the source and the document entry as the target; the
	 * SubmissionSetStatus slot is always Original.
	 */
	public static String hasMember(String id, String source, String target) {
		return "<rim:Association id='" + id + "' associationType='urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember' sourceObject='" + source
				+ "' targetObject='" + target + "'>" + slot("SubmissionSetStatus", "Original") + "</rim:Association>";
	}

	/**
	 * A Provide and Register Document Set-b request body with these registry objects and the document
	 * (inline, base64) of the entry.
	 */
	public static String provideAndRegister(String objects, String entryUUID, byte[] document) {
		// The Document element's id must equal the id of the entry's ExtrinsicObject so the
		// content can be matched to its metadata; the bytes are base64-encoded with the standard
		// encoder.
		return "<xdsb:ProvideAndRegisterDocumentSetRequest xmlns:xdsb='urn:ihe:iti:xds-b:2007'>" + register(objects)
				+ "<xdsb:Document id='" + entryUUID + "'>" + java.util.Base64.getEncoder().encodeToString(document) + "</xdsb:Document>"
				+ "</xdsb:ProvideAndRegisterDocumentSetRequest>";
	}

	/**
	 * A Registry Stored Query request body (LeafClass) of the query with these slots (name, value
	 * pairs; values as the query writes them, e.g. "'Approved'" or "('a','b')").
	 */
	public static String storedQuery(String queryId, String... slots) {
		// The response asks for LeafClass objects with composed objects included.
		StringBuilder sb = new StringBuilder("<query:AdhocQueryRequest xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' "
				+ "xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'><query:ResponseOption returnComposedObjects='true' returnType='LeafClass'/>"
				+ "<rim:AdhocQuery id='" + queryId + "'>");
		// The arguments are read in pairs of name and value, so ("$a", "'x'", "$b", "'y'") gives
		// two slots; an odd count ends in an ArrayIndexOutOfBoundsException at the last index.
		for (int i = 0; i < slots.length; i += 2) sb.append(slot(slots[i], slots[i + 1]));
		return sb.append("</rim:AdhocQuery></query:AdhocQueryRequest>").toString();
	}

	/**
	 * A Register Document Set-b request body with these registry objects.
	 */
	public static String register(String objects) {
		// The rim namespace is declared only here, on SubmitObjectsRequest, so the objects built
		// by document and submissionSet, which use the rim prefix without declaring it, must
		// always be wrapped by this method or by provideAndRegister.
		return "<lcm:SubmitObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
				+ "<rim:RegistryObjectList>" + objects + "</rim:RegistryObjectList></lcm:SubmitObjectsRequest>";
	}
}
