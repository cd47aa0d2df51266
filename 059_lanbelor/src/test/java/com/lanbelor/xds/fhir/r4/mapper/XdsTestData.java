/*
 * Supplies fixed XDS metadata and a matching FHIR patient for the mapper tests. The patient's
 * identifier system, the CX patient ids and patientDomains() all derive from XDS_DOMAIN, so the
 * mappers resolve 4711^^^&1.2.40.0.34.1&ISO from either side.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Patient;

/**
 * XDS metadata and a patient built through the XDS toolkit, shared by the mapper tests.
 */
class XdsTestData
{
	static final String	XDS_DOMAIN	= "1.2.40.0.34.1";
	static final String	DOC_UUID	= "urn:uuid:3f2504e0-4f89-11d3-9a0c-0305e82c3301";
	static final String	DOC_UID		= "1.2.40.0.34.99.1";
	static final String	LOINC		= "2.16.840.1.113883.6.1";
	static final String	SNOMED		= "2.16.840.1.113883.6.96";

	/**
	 * Returns a new mutable set on each call, holding the domain with a urn:oid: prefix, so one
	 * test can change it without touching another.
	 */
	static Set<String> patientDomains()
	{
		return new HashSet<String>(Arrays.asList("urn:oid:" + XDS_DOMAIN));
	}

	static Patient patient()
	{
		Patient patient = new Patient();
		// The id string includes the resource type, and the tests expect DocumentReference.subject
		// to read Patient/p4711.
		patient.setId("Patient/p4711");
		patient.addIdentifier().setSystem("urn:oid:" + XDS_DOMAIN).setValue("4711");
		patient.addName().setFamily("Muster").addGiven("Eva");
		patient.setGender(Enumerations.AdministrativeGender.FEMALE);
		return patient;
	}

	static DocumentItem documentItem()
	{
		DocumentItem doc = new DocumentItem(DOC_UUID);
		doc.setUniqueID(DOC_UID);
		doc.setPatientID("4711^^^&" + XDS_DOMAIN + "&ISO");
		doc.setName("Discharge letter");
		doc.setTypeCode(new IHEClassification("11490-0", "Physician Discharge summary", LOINC));
		doc.setClassCode(new IHEClassification("34133-9", "Summary of episode note", LOINC));
		doc.setFormatCode(new IHEClassification("urn:ihe:iti:xds:2017:mimeTypeSufficient", "mimeType Sufficient", "1.3.6.1.4.1.19376.1.2.3"));
		doc.setHealthcareFacilityCode(new IHEClassification("22232009", "Hospital", SNOMED));
		doc.setPracticeSettingCode(new IHEClassification("394802001", "General medicine", SNOMED));
		doc.addConfidentialityCode(new IHEClassification("N", "normal", "2.16.840.1.113883.5.25"));
		// Written as yyyyMMddHHmmss with no zone; the tests expect 2024-01-31T12:00:00Z.
		doc.setCreationTime("20240131120000");
		doc.setLanguageCode("de-AT");
		doc.setMimeType(new MimeType("text/xml", "text/xml"));
		doc.setSize(Long.valueOf(1234));
		// The repository and home community ids are checked only by the retrieve URL test.
		doc.setRepositoryUniqueID("1.2.40.0.34.99.9");
		doc.setHomeCommunityID("urn:oid:1.2.40.0.34.99.10");
		doc.setSourceRecordTargetID("4711^^^&" + XDS_DOMAIN + "&ISO");
		doc.setSourceRecordTargetInfo(Arrays.asList("PID-5|Muster^Eva", "PID-8|F"));
		// One author with an institution XON and a person XCN whose assigning authority is a bare
		// OID.
		doc.setAuthor(Collections.singletonList(new AuthorMetadata(Collections.singletonList("Klinik Nord^^^^^1.2.40.0.34.3^^^^42"),
				"123^Huber^Franz^^^Dr^^^1.2.40.0.34.4", null)));
		return doc;
	}
}
