/*
 * These tests build an XDS document entry from the shared MHD test data, map it to an MHD
 * DocumentReference and back, and check both directions field by field. documentMapper takes
 * either null or the base URL of a public patient endpoint, and that choice decides how the
 * subject reference is written. The reverse mapping runs on the DocumentReference that the forward
 * mapping produced, edited in place to reach each case. The cases are a changed source patient, a
 * missing hash, an invalid master identifier, a missing facility type, and a replace relation
 * without a target.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import static com.lanbelor.ehr.base.mapper.fhir.MhdTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.junit.jupiter.api.Test;

class DocumentMetadataFHIRMapperTest
{
	@Test
	void documentEntryToDocumentReferenceAndBack() throws Exception
	{
		DocumentItem doc = document(DOC_UUID, "1.2.40.0.34.99.1.1");
		// The parent with association type RPLC becomes a relatesTo entry with code REPLACES in
		// the forward mapping and comes back as RPLC in the reverse mapping.
		doc.setParentDocumentID("urn:uuid:00000000-0000-0000-0000-000000000001");
		doc.setParentDocumentRelationship("urn:ihe:iti:2007:AssociationType:RPLC");
		DocumentMetadataFHIRMapper mapper = documentMapper(null);

		DocumentReference ref = mapper.toDocumentReference(doc);

		assertEquals("3f2504e0-4f89-11d3-9a0c-0305e82c3301", ref.getIdElement().getIdPart());
		assertEquals("urn:oid:1.2.40.0.34.99.1.1", ref.getMasterIdentifier().getValue());
		assertEquals(DOC_UUID, ref.getIdentifierFirstRep().getValue());
		// With null passed to documentMapper, the subject is a reference under the FHIR base
		// rather than under a public patient endpoint, unlike in subjectAtThePublicPdqmEndpoint.
		assertEquals("http://localhost:8080/fhir/Patient/p4711", ref.getSubject().getReference());
		assertEquals(DocumentReference.DocumentRelationshipType.REPLACES, ref.getRelatesToFirstRep().getCode());
		assertEquals("urn:oid:" + LOINC, ref.getType().getCodingFirstRep().getSystem());
		assertEquals("34133-9", ref.getCategoryFirstRep().getCodingFirstRep().getCode());
		// The author list holds the person first and the organization second, and the indices rely
		// on that order.
		Practitioner author = (Practitioner) ref.getAuthor().get(0).getResource();
		assertEquals("Huber", author.getNameFirstRep().getFamily());
		assertEquals("huber@klinik-nord.example", author.getTelecomFirstRep().getValue());
		assertEquals("1.2.40.0.34.3.1.7", ((Organization) ref.getAuthor().get(1).getResource()).getIdentifierFirstRep().getValue());
		assertEquals(Enumerations.DocumentReferenceStatus.CURRENT, ref.getStatus());
		assertEquals("2024-01-29T08:00:00Z", ref.getContext().getPeriod().getStartElement().getValueAsCalendar().toInstant().toString());
		Patient sourcePatient = (Patient) ref.getContext().getSourcePatientInfo().getResource();
		assertEquals("urn:oid:" + LOCAL_DOMAIN, sourcePatient.getIdentifierFirstRep().getSystem());
		assertEquals("Eva", sourcePatient.getNameFirstRep().getGivenAsSingleString());
		assertEquals(Enumerations.AdministrativeGender.FEMALE, sourcePatient.getGender());
		assertEquals("urn:oid:1.2.40.0.34.99.7", ref.getContext().getRelatedFirstRep().getIdentifier().getSystem());
		assertEquals("urn:ihe:pcc:xphr:2007", ref.getContentFirstRep().getFormat().getCode());
		assertEquals("text/xml", ref.getContentFirstRep().getAttachment().getContentType());
		assertEquals(1234, ref.getContentFirstRep().getAttachment().getSize());
		assertTrue(ref.getMeta().hasProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.DocumentReference"));

		// back to XDS; a coding without display gets it from the XdsCodes value sets
		ref.getType().getCodingFirstRep().setDisplay(null);
		DocumentItem back = mapper.toDocumentMetadata(null, false, ref);

		// The XDS result is a FhirDocumentMetadata whose DocumentReference equals the mapped
		// input.
		assertEquals(ref, ((FhirDocumentMetadata) back).getDocumentReference());
		assertEquals("1.2.40.0.34.99.1.1", back.getUniqueID());
		assertEquals(DOC_UUID, back.getUUID());
		// The patient id comes back as an HL7 CX string, with the XDS affinity domain as an ISO
		// assigning authority.
		assertEquals("4711^^^&" + XDS_DOMAIN + "&ISO", back.getPatientID());
		assertEquals("Physician Discharge summary", back.getTypeCode().getValue());
		assertEquals("20240131120000", back.getCreationTime());
		assertEquals("20240131100000", back.getServiceStopTime());
		assertEquals("RPLC", back.getParentDocumentRelationship());
		// The parent comes back as a relative DocumentReference reference, not as the urn:uuid it
		// was given.
		assertEquals("DocumentReference/00000000-0000-0000-0000-000000000001", back.getParentDocumentID());
		assertEquals("A-17^^^&" + LOCAL_DOMAIN + "&ISO", back.getSourceRecordTargetID());
		// Source patient info is rebuilt from the contained Patient as PID-3 identifier, PID-5
		// family^given, PID-7 birth date as yyyyMMdd and PID-8 one-letter gender.
		assertEquals(Arrays.asList("PID-3|A-17^^^&" + LOCAL_DOMAIN + "&ISO", "PID-5|Muster^Eva", "PID-7|19800131", "PID-8|F"), back.getSourceRecordTargetInfo());
		assertEquals(doc.getReferenceIdList(), back.getReferenceIdList());
		assertEquals(Arrays.asList("surgery"), back.getCustomSlotMap().get("urn:lanbelor:ward"));
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", back.getHash());
		assertEquals(Long.valueOf(1234), back.getSize());
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", back.getDocumentStatus());
		assertTrue(back.getAuthor().get(0).getAuthorPerson().startsWith("123^Huber^Franz^^^Dr^"));
		assertEquals(Arrays.asList("^^Internet^huber@klinik-nord.example"), back.getAuthor().get(0).getAuthorTelecommunication());
	}

	@Test
	void sourcePatientOfAnotherPatientAndAttachmentWithoutHash() throws Exception
	{
		DocumentMetadataFHIRMapper mapper = documentMapper(null);
		DocumentReference ref = mapper.toDocumentReference(document(DOC_UUID, "1.2.40.0.34.99.1.1"));
		Patient sourcePatient = (Patient) ref.getContext().getSourcePatientInfo().getResource();
		// Edits the contained source patient, so the reverse mapping must take the changed
		// identifier and gender (MALE gives PID-8|M) and not the entry's original values.
		sourcePatient.getIdentifierFirstRep().setValue("B-9");
		sourcePatient.setGender(Enumerations.AdministrativeGender.MALE);
		ref.getContentFirstRep().getAttachment().setHash(null);

		DocumentItem back = mapper.toDocumentMetadata(null, false, ref);

		assertEquals("B-9^^^&" + LOCAL_DOMAIN + "&ISO", back.getSourceRecordTargetID());
		assertEquals(Arrays.asList("PID-3|B-9^^^&" + LOCAL_DOMAIN + "&ISO", "PID-5|Muster^Eva", "PID-7|19800131", "PID-8|M"), back.getSourceRecordTargetInfo());
		// Without an attachment hash, the XDS hash stays null.
		assertEquals(null, back.getHash());
	}

	@Test
	void subjectAtThePublicPdqmEndpoint() throws Exception
	{
		DocumentReference ref = documentMapper("http://localhost:8080/pdqm/").toDocumentReference(document(DOC_UUID, "1.2.40.0.34.99.1.1"));
		// The public endpoint's Patient id is the unpadded URL-safe base64 of the local id, then
		// '&', then the XDS domain, encoded from US-ASCII bytes.
		String id = Base64.getUrlEncoder().withoutPadding().encodeToString(("A-17&" + XDS_DOMAIN).getBytes(StandardCharsets.US_ASCII));
		assertEquals("http://localhost:8080/pdqm/Patient/" + id, ref.getSubject().getReference());
	}

	@Test
	void documentReferenceWithoutRequiredXdsValuesIsRejected() throws Exception
	{
		DocumentMetadataFHIRMapper mapper = documentMapper(null);
		DocumentReference ref = mapper.toDocumentReference(document(DOC_UUID, "1.2.40.0.34.99.1.1"));

		// An OID with a non-numeric arc must fail as a parse error; the value is restored before
		// the next case, so each case fails for a single reason.
		ref.getMasterIdentifier().setValue("urn:oid:1.2.abc");
		assertThrows(MetadataParseException.class, () -> mapper.toDocumentMetadata(null, false, ref));
		ref.getMasterIdentifier().setValue("urn:oid:1.2.40.0.34.99.1.1");

		// Without a facility type, the error message must name context/facilityType.
		ref.getContext().setFacilityType(null);
		Exception e = assertThrows(Exception.class, () -> mapper.toDocumentMetadata(null, false, ref));
		assertTrue(e.getMessage().contains("no context/facilityType"));

		// Sets relatesTo to REPLACES with no target reference and restores the facility type from
		// a fresh mapping, so the missing reference is the only fault left.
		ref.getRelatesToFirstRep().setCode(DocumentReference.DocumentRelationshipType.REPLACES);
		ref.getContext().setFacilityType(mapper.toDocumentReference(document(DOC_UUID, "1.2.40.0.34.99.1.1")).getContext().getFacilityType());
		e = assertThrows(Exception.class, () -> mapper.toDocumentMetadata(null, false, ref));
		assertEquals("DocumentReference.relatesTo.reference is not available!", e.getMessage());
	}
}
