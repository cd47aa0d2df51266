/*
 * Checks that DocumentMetadataFHIRMapper turns an XDS DocumentItem into a FHIR DocumentReference
 * and back, builds retrieve URLs, pulls document bytes out of Binary bundle entries and rejects
 * bad metadata. Every test builds its mapper through one helper, so only the retrieve base, the
 * output-data flag and the Base64 flag vary, while domain, patient domains and patient all come
 * from XdsTestData.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class DocumentMetadataFHIRMapperTest
{
	/**
	 * Passes null as the third constructor argument in every test, and all mappers share the
	 * XdsTestData patient, so subject references point at Patient/p4711.
	 */
	private DocumentMetadataFHIRMapper mapper(String retrieveBase, boolean outputData, boolean base64)
	{
		return new DocumentMetadataFHIRMapper(XdsTestData.XDS_DOMAIN, XdsTestData.patientDomains(), null, retrieveBase,
				XdsTestData.patient(), outputData, base64, new STL());
	}

	@Test
	void documentItemToDocumentReferenceAndBack() throws Exception
	{
		// Base without a trailing slash and both flags false: the attachment URL checked below is
		// the base, one slash, then the entryUUID unchanged.
		DocumentMetadataFHIRMapper mapper = mapper("http://localhost:8080/fhir", false, false);
		DocumentReference ref = mapper.toDocumentReference(XdsTestData.documentItem());

		// The resource id is the entryUUID with its urn:uuid: prefix dropped, while the master
		// identifier carries the uniqueId with urn:oid: added.
		assertEquals("3f2504e0-4f89-11d3-9a0c-0305e82c3301", ref.getIdElement().getIdPart());
		assertEquals("urn:oid:1.2.40.0.34.99.1", ref.getMasterIdentifier().getValue());
		assertEquals("Patient/p4711", ref.getSubject().getReference());
		assertEquals("urn:oid:2.16.840.1.113883.6.1", ref.getType().getCodingFirstRep().getSystem());
		assertEquals("11490-0", ref.getType().getCodingFirstRep().getCode());
		assertEquals("N", ref.getSecurityLabelFirstRep().getCodingFirstRep().getCode());
		assertEquals(Enumerations.DocumentReferenceStatus.CURRENT, ref.getStatus());
		// The XDS creationTime 20240131120000 has no zone; the expected instant shows it is read
		// as UTC.
		assertEquals("2024-01-31T12:00:00Z", ref.getDateElement().getValueAsCalendar().toInstant().toString());
		assertEquals("Huber", ((Practitioner) ref.getAuthorFirstRep().getResource()).getNameFirstRep().getFamily());
		Patient sourcePatient = (Patient) ref.getContext().getSourcePatientInfo().getResource();
		assertEquals("urn:oid:1.2.40.0.34.1", sourcePatient.getIdentifierFirstRep().getSystem());
		assertEquals("Muster", sourcePatient.getNameFirstRep().getFamily());
		assertEquals("text/xml", ref.getContentFirstRep().getAttachment().getContentType());
		assertEquals(1234, ref.getContentFirstRep().getAttachment().getSize());
		assertEquals("http://localhost:8080/fhir/urn:uuid:3f2504e0-4f89-11d3-9a0c-0305e82c3301",
				ref.getContentFirstRep().getAttachment().getUrl());
		assertEquals("urn:oid:1.2.40.0.34.99.10", ref.getCustodian().getIdentifier().getValue());

		// back to XDS; a coding without display gets it from the XdsCodes value sets
		ref.getType().getCodingFirstRep().setDisplay(null);
		// Encounter and relatesTo are added only here, so the reverse mapping has an encounter id
		// for the reference list and a replaced parent to read.
		ref.getContext().addEncounter(new Reference("Encounter/enc1"));
		ref.addRelatesTo().setCode(DocumentReference.DocumentRelationshipType.REPLACES)
				.setTarget(new Reference("http://localhost:8080/fhir/DocumentReference/parent1"));
		DocumentItem back = mapper.toDocumentMetadata(null, false, ref);

		assertTrue(back instanceof FhirDocumentMetadata);
		assertEquals(ref, ((FhirDocumentMetadata) back).getDocumentReference());
		assertEquals("1.2.40.0.34.99.1", back.getUniqueID());
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", back.getPatientID());
		assertEquals("11490-0", back.getTypeCode().getNodeRepresentation());
		assertEquals("Physician Discharge summary", back.getTypeCode().getValue());
		assertEquals("20240131120000", back.getCreationTime());
		assertEquals("text/xml", back.getMimeType().getMimeType());
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", back.getSourceRecordTargetID());
		assertTrue(back.getSourceRecordTargetInfo().contains("PID-5|Muster^Eva"));
		// The assigning authority comes back with a urn:oid: prefix that the XdsTestData author
		// lacked, so the round trip is not character-identical.
		assertEquals("123^Huber^Franz^^^Dr^^^urn:oid:1.2.40.0.34.4", back.getAuthor().get(0).getAuthorPerson());
		// Only the id part enc1 of Encounter/enc1 is expected in the reference id list.
		assertTrue(back.getReferenceIdList().contains("enc1"), back.getReferenceIdList().toString());
		// The parent id is the last path segment of the absolute replaces target, not the full
		// URL.
		assertEquals("parent1", back.getParentDocumentID());
	}

	@Test
	void retrieveUrlWithBase64ValuesHomeCommunityAndOutputData() throws Exception
	{
		DocumentMetadataFHIRMapper mapper = mapper("http://localhost:8080/fhir/", true, true);
		mapper.setIsHomeCommunityIdParam();
		String url = mapper.toDocumentReference(XdsTestData.documentItem()).getContentFirstRep().getAttachment().getUrl();

		Base64.Encoder b64 = Base64.getEncoder();
		// With base64 true each value is Base64 encoded: the uniqueId forms the path, _home and
		// _repository come from the item's home community and repository ids, and outputData true
		// appends _output=data.
		assertEquals("http://localhost:8080/fhir/" + b64.encodeToString("1.2.40.0.34.99.1".getBytes())
				+ "?_home=" + b64.encodeToString("urn:oid:1.2.40.0.34.99.10".getBytes())
				+ "&_repository=" + b64.encodeToString("1.2.40.0.34.99.9".getBytes()) + "&_output=data", url);
	}

	@Test
	void documentBytesFromBinaryBundleEntry() throws Exception
	{
		DocumentReference ref = new DocumentReference();
		// A relative URL, which the lookup must match against the absolute fullUrl of a bundle
		// entry.
		ref.addContent().getAttachment().setUrl("Binary/doc1");
		Bundle bundle = new Bundle();
		Binary other = new Binary();
		other.setContent(new byte[] { 1 });
		Binary doc = new Binary();
		doc.setContent("<ClinicalDocument/>".getBytes(StandardCharsets.UTF_8));
		// A decoy Binary placed first, so picking the first entry would fail the byte comparison.
		bundle.addEntry().setFullUrl("http://localhost/fhir/Binary/other").setResource(other);
		bundle.addEntry().setFullUrl("http://localhost/fhir/Binary/doc1").setResource(doc);
		List<Bundle.BundleEntryComponent> binaries = FhirUtil.getBinarieBundleEntries(bundle);

		DocumentMetadataFHIRMapper mapper = mapper(null, false, false);
		assertArrayEquals("<ClinicalDocument/>".getBytes(StandardCharsets.UTF_8), mapper.getDocumentData(ref, binaries));

		// No entry matches Binary/missing; the expected IOException message ends with that URL.
		ref.getContentFirstRep().getAttachment().setUrl("Binary/missing");
		IOException e = assertThrows(IOException.class, () -> mapper.getDocumentData(ref, binaries));
		assertTrue(e.getMessage().endsWith("Binary/missing"));
	}

	@Test
	void requiredAndInvalidValuesAreRejected() throws Exception
	{
		DocumentMetadataFHIRMapper mapper = mapper(null, false, false);
		DocumentReference ref = mapper.toDocumentReference(XdsTestData.documentItem());

		// A urn:oid: value whose body is not numeric dot notation must fail with
		// MetadataParseException.
		ref.getMasterIdentifier().setValue("urn:oid:1.2.abc");
		assertThrows(MetadataParseException.class, () -> mapper.toDocumentMetadata(null, false, ref));

		// Restore a valid uniqueId first, so the next failure can only come from the empty
		// security labels.
		ref.getMasterIdentifier().setValue("urn:oid:1.2.40.0.34.99.1");
		ref.getSecurityLabel().clear();
		Exception e = assertThrows(Exception.class, () -> mapper.toDocumentMetadata(null, false, ref));
		assertTrue(e.getMessage().contains("no securityLabel"));
	}
}
