/*
 * Shared fixtures for the FHIR mapper tests. They provide the domain and code system OIDs, and a
 * Patient resource with one identifier in the XDS domain and one in the local domain. They also
 * supply a factory for a DocumentMetadataFHIRMapper over that patient, and a DocumentItem with
 * nearly every metadata field filled. The IDs 4711 and A-17 set here are the values the tests
 * later assert on.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;

/**
 * A document entry built through the XDS toolkit and the patient resource of a local FHIR server.
 */
class MhdTestData
{
	/**
	 * The patient's official identifier uses this domain with the urn:oid prefix, and CX patient
	 * IDs name it as their assigning authority.
	 */
	static final String	XDS_DOMAIN		= "1.2.40.0.34.1";
	/**
	 * The domain of the source record target ID, matching the patient's second identifier.
	 */
	static final String	LOCAL_DOMAIN	= "1.2.40.0.34.99.5";
	static final String	LOINC			= "2.16.840.1.113883.6.1";
	static final String	SNOMED			= "2.16.840.1.113883.6.96";
	/**
	 * Carries the urn:uuid: prefix, which is why FhirUtil.isUUIDValid rejects it in
	 * MetadataUtilTest.
	 */
	static final String	DOC_UUID		= "urn:uuid:3f2504e0-4f89-11d3-9a0c-0305e82c3301";

	static Patient patient()
	{
		Patient patient = new Patient();
		// The id is a full URL that starts with the same server base the mappers are given.
		patient.setId("http://localhost:8080/fhir/Patient/p4711");
		// Two identifiers in a fixed order: the XDS-domain one marked OFFICIAL, the local one
		// USUAL.
		patient.addIdentifier().setSystem("urn:oid:" + XDS_DOMAIN).setValue("4711").setUse(Identifier.IdentifierUse.OFFICIAL);
		patient.addIdentifier().setSystem("urn:oid:" + LOCAL_DOMAIN).setValue("A-17").setUse(Identifier.IdentifierUse.USUAL);
		patient.addName().setFamily("Muster").addGiven("Eva");
		patient.setGender(Enumerations.AdministrativeGender.FEMALE);
		return patient;
	}

	static DocumentMetadataFHIRMapper documentMapper(String pdqmBase)
	{
		// Built like the submission mapper in ListMetadataFHIRMapperTest, except that the third
		// argument is the caller's pdqmBase.
		return new DocumentMetadataFHIRMapper(XDS_DOMAIN, LOCAL_DOMAIN, pdqmBase, "http://localhost:8080/fhir/", patient(), new STL());
	}

	/**
	 * Returns a new item on each call, so a test may change it freely; only the UUID and the
	 * unique ID vary between calls.
	 */
	static DocumentItem document(String uuid, String uniqueID)
	{
		DocumentItem doc = new DocumentItem(uuid);
		doc.setUniqueID(uniqueID);
		// The CX form of the patient's XDS-domain identifier: 4711^^^&1.2.40.0.34.1&ISO.
		doc.setPatientID("4711^^^&" + XDS_DOMAIN + "&ISO");
		doc.setName("Discharge letter");
		doc.setDescription("after the operation");
		doc.setTypeCode(new IHEClassification("11490-0", "Physician Discharge summary", LOINC));
		doc.setClassCode(new IHEClassification("34133-9", "Summary of episode note", LOINC));
		doc.setFormatCode(new IHEClassification("urn:ihe:pcc:xphr:2007", "Personal Health Records", "1.3.6.1.4.1.19376.1.2.3"));
		doc.setHealthcareFacilityCode(new IHEClassification("22232009", "Hospital", SNOMED));
		doc.setPracticeSettingCode(new IHEClassification("394609007", "General surgery", SNOMED));
		doc.addConfidentialityCode(new IHEClassification("N", "normal", "2.16.840.1.113883.5.25"));
		doc.addEventCode(new IHEClassification("71388002", "Procedure", SNOMED));
		doc.setCreationTime("20240131120000");
		doc.setServiceStartTime("20240129080000");
		doc.setServiceStopTime("20240131100000");
		doc.setLanguageCode("de-AT");
		doc.setMimeType(new MimeType("text/xml", "text/xml"));
		doc.setSize(Long.valueOf(1234));
		doc.setHash("da39a3ee5e6b4b0d3255bfef95601890afd80709");
		doc.setURI("http://localhost:8080/fhir/Binary/b1");
		// Uses the local-domain identifier A-17, and the first PID line below repeats the same CX
		// value.
		doc.setSourceRecordTargetID("A-17^^^&" + LOCAL_DOMAIN + "&ISO");
		// Wrapped in new ArrayList so the lists can grow, unlike the fixed-size view that
		// Arrays.asList returns.
		doc.setSourceRecordTargetInfo(new ArrayList<String>(Arrays.asList("PID-3|A-17^^^&" + LOCAL_DOMAIN + "&ISO", "PID-5|Muster^Eva", "PID-7|19800131", "PID-8|F")));
		doc.setReferenceIdList(new ArrayList<String>(Arrays.asList("A1^^^&1.2.40.0.34.99.7&ISO^urn:ihe:iti:xds:2013:accession")));
		doc.addCustomSlot("urn:lanbelor:ward", "surgery");
		// One author with the institution as an XON, the person as an XCN and the telecom as an
		// XTN, each wrapped in a list except the person.
		doc.setAuthor(Collections.singletonList(new AuthorMetadata(new ArrayList<String>(Arrays.asList("Klinik Nord^^^^^1.2.40.0.34^^^^1.2.40.0.34.3.1.7")),
				"123^Huber^Franz^^^Dr^^^^1.2.40.0.34.4", new ArrayList<String>(Arrays.asList("^^Internet^huber@klinik-nord.example")))));
		return doc;
	}
}
