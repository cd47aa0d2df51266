/*
 * Checks SubmissionMetadataFHIRMapper: a SubmissionSetContent becomes an MHD-style List and back,
 * or a DocumentManifest, and a List lacking the sourceId extension is rejected. content() builds
 * one submission set with one XdsTestData document and one folder that has only a uniqueId. The
 * mapper's patient supplies the patient id except in the test that passes none.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.Collections;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.DocumentManifest;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class SubmissionMetadataFHIRMapperTest
{
	/**
	 * Prefix of the extension URLs that the tests look up on the List or remove from it.
	 */
	private static final String	MHD	= "https://profiles.ihe.net/ITI/MHD/StructureDefinition/";

	private SubmissionMetadataFHIRMapper mapper()
	{
		return new SubmissionMetadataFHIRMapper(XdsTestData.XDS_DOMAIN, XdsTestData.patientDomains(), null, null, XdsTestData.patient(), new STL());
	}

	private SubmissionSetContent content()
	{
		SubmissionSetItem ss = new SubmissionSetItem("urn:uuid:5a1c2b3d-0000-4000-8000-00000000aa01");
		ss.setUniqueID("1.2.40.0.34.99.2");
		ss.setSourceID("1.2.40.0.34.99");
		ss.setName("Discharge");
		ss.setSubmissionTime("20240131121500");
		ss.setContentTypeCode(new IHEClassification("34133-9", "Summary of episode note", XdsTestData.LOINC));
		// An author with only a person XCN and no assigning authority, which comes back padded
		// with empty fields.
		ss.getAuthor().add(new AuthorMetadata(null, "123^Huber^Franz^^^Dr", null));
		// The organization XON and the email XTN are separated by ||; only the XON part is
		// expected back as the organisation.
		ss.setIntendedRecipients(Collections.singletonList(new IntendedRecipient("Klinik Sued^^^^^1.2.40.0.34.5^^^^7||^^Internet^sued@example.org")));
		FolderItem folder = new FolderItem("urn:uuid:5a1c2b3d-0000-4000-8000-00000000aa02");
		folder.setUniqueID("1.2.40.0.34.99.3");
		return new SubmissionSetContent(ss, Collections.<DocumentItem> singletonList(XdsTestData.documentItem()), Collections.singletonList(folder));
	}

	@Test
	void submissionSetToListAndBack() throws Exception
	{
		SubmissionMetadataFHIRMapper mapper = mapper();
		ListResource list = mapper.toListResource(content());

		assertEquals("1.2.40.0.34.99.2", list.getIdElement().getIdPart());
		assertEquals("submissionset", list.getCode().getCodingFirstRep().getCode());
		// Two entries: the document first, the folder second.
		assertEquals(2, list.getEntry().size());
		// The folder entry's resource id is its uniqueId, 1.2.40.0.34.99.3.
		assertEquals("1.2.40.0.34.99.3", list.getEntry().get(1).getItem().getResource().getIdElement().getIdPart());
		assertEquals("urn:oid:1.2.40.0.34.99.2", list.getIdentifier().get(0).getValue());
		assertEquals(Identifier.IdentifierUse.USUAL, list.getIdentifier().get(0).getUse());
		// The source id travels as an Identifier-valued extension prefixed urn:oid:, and the
		// content type code as a CodeableConcept-valued extension.
		assertEquals("urn:oid:1.2.40.0.34.99", ((Identifier) list.getExtensionByUrl(MHD + "ihe-sourceId").getValue()).getValue());
		assertEquals("34133-9", ((CodeableConcept) list.getExtensionByUrl(MHD + "ihe-designationType").getValue()).getCodingFirstRep().getCode());

		SubmissionSetMetadata back = mapper.toSubmissionSetMetadata(null, false, list);

		assertEquals("1.2.40.0.34.99.2", back.getUniqueID());
		assertEquals("Discharge", back.getName());
		assertEquals("urn:uuid:5a1c2b3d-0000-4000-8000-00000000aa01", back.getUUID());
		assertEquals("1.2.40.0.34.99", back.getSourceID());
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", back.getPatientID());
		assertEquals("34133-9", back.getContentTypeCode().getNodeRepresentation());
		assertEquals("20240131121500", back.getSubmissionTime());
		// The six input components, 123 through Dr, are followed by three empty ones.
		assertEquals("123^Huber^Franz^^^Dr^^^", back.getAuthor().get(0).getAuthorPerson());
		assertEquals("Klinik Sued^^^^^1.2.40.0.34.5^^^^7", back.getIntendedRecipients().get(0).getOrganisation());
	}

	/** Without a patient of the mapper, an absolute List.subject reference's identifier gives the patient id. */
	@Test
	void absoluteSubjectReferenceWithIdentifierGivesThePatientId() throws Exception
	{
		ListResource list = mapper().toListResource(content());
		// The mapper built below has a null patient, so only this identifier can give the id
		// 4711^^^&1.2.40.0.34.1&ISO.
		list.setSubject(new Reference("http://pdqm.example.org/fhir/Patient/p4711").setIdentifier(new Identifier().setSystem("urn:oid:" + XdsTestData.XDS_DOMAIN).setValue("4711")));

		SubmissionSetMetadata ss = new SubmissionMetadataFHIRMapper(XdsTestData.XDS_DOMAIN, XdsTestData.patientDomains(), null, null, null, new STL()).toSubmissionSetMetadata(null, false, list);
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", ss.getPatientID());
	}

	@Test
	void listWithoutSourceIdIsRejected() throws Exception
	{
		SubmissionMetadataFHIRMapper mapper = mapper();
		ListResource list = mapper.toListResource(content());
		// Drops only the sourceId extension; the designationType extension stays.
		list.getExtension().removeIf(e -> e.getUrl().equals(MHD + "ihe-sourceId"));

		Exception e = assertThrows(Exception.class, () -> mapper.toSubmissionSetMetadata(null, false, list));
		assertTrue(e.getMessage().contains("SubmissionSet SourceID"));
	}

	@Test
	void submissionSetToDocumentManifest() throws Exception
	{
		DocumentManifest manifest = mapper().toDocumentManifest(content());

		assertEquals("urn:oid:1.2.40.0.34.99.2", manifest.getMasterIdentifier().getValue());
		assertEquals("urn:oid:1.2.40.0.34.99", manifest.getSource());
		// The manifest content holds one item although the List had two entries.
		assertEquals(1, manifest.getContent().size());
		// The manifest type comes from the contentTypeCode, as the designationType extension does
		// on the List.
		assertEquals("34133-9", manifest.getType().getCodingFirstRep().getCode());
	}
}
