/*
 * Tests the consumer-side mapping in EhrXdsConsMapper from XDS query results to client DTOs:
 * PatientContent, DocumentItem, FolderItem and PartialError. Documents are built with the
 * XdsQueryResults helpers and mapped with its validator() and codeSystemTool(). The assertions pin
 * which DTO fields are derived rather than copied. These include the community, facility and GDA
 * flags, facility names, rewritten author institutions, code displays, the loader URI and the
 * document handling type.
 */
package com.lanbelor.ehr.base.mapper.xds;

import static com.lanbelor.ehr.base.mapper.xds.XdsQueryResults.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EhrXdsConsMapperTest
{
	/**
	 * Two format codes: XPHR is paired with text/xml and KOS with application/dicom in the first
	 * test.
	 */
	private static final IHEClassification XPHR = new IHEClassification("urn:ihe:pcc:xphr:2007", "XPHR", "1.3.6.1.4.1.19376.1.2.3");
	private static final IHEClassification KOS = new IHEClassification("1.2.840.10008.5.1.4.1.1.88.59", "KOS", "1.2.840.10008.2.6.1");

	@Test
	void patientContentOfAStoredQueryToClientDtos() throws Exception
	{
		// a CDA sent by the own facility, retrieved with the query
		DocumentItem cda = document("urn:uuid:00000000-0000-0000-0000-000000000001", "1.2.40.0.34.99.1.1", "text/xml", XPHR,
				"Klinik Nord^^^^^^^^^" + NORTH);
		// The own home community ID, so this DTO is expected to be flagged as created at my
		// community, with the display "Own community".
		cda.setHomeCommunityID(OWN_HCID);
		cda.setReferenceIdList(new ArrayList<String>(Arrays.asList(NORTH + "^^^&" + GDA + "&ISO^urn:ts-noebis:sendingFacility")));
		// The retrieved content arrives as a stream, and the DTO's byte array must equal its
		// bytes.
		cda.setDocumentResponse(new DocumentResponse(OWN_HCID, "1.2.40.0.34.99.9", cda.getUniqueID(), "text/xml",
				new ByteArrayInputStream("<ClinicalDocument/>".getBytes(StandardCharsets.UTF_8))));
		cda.addCustomSlot("urn:lanbelor:slot", "a");
		cda.setSubmissionSet(submissionSet("urn:uuid:00000000-0000-0000-0000-0000000000ss"));
		cda.setAssociationItems(Arrays.asList(new AssociationItem("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:uuid:a1",
				"urn:uuid:00000000-0000-0000-0000-0000000000ss", cda.getUUID(), "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")));
		// a DICOM study manifest of another facility of the same provider, from another community
		DocumentItem kos = document("urn:uuid:00000000-0000-0000-0000-000000000002", "1.2.40.0.34.99.1.2", "application/dicom", KOS,
				"Klinik Sued^^^^^^^^^" + SOUTH);
		// A home community ID other than OWN_HCID, so this document is not from my community.
		kos.setHomeCommunityID("urn:oid:1.2.40.0.34.99.77");
		FolderItem folder = new FolderItem("urn:uuid:00000000-0000-0000-0000-0000000000f1");
		folder.setName("Stay 2024");
		folder.setCodeList(Arrays.asList(new IHEClassification("47420-5", "x", LOINC)));
		// The KOS is placed in the folder and is also added to the content directly below.
		folder.addDocument(kos);

		PatientContent content = new PatientContent(PATIENT_ID);
		content.addDocument(cda);
		content.addDocument(kos);
		content.addFolder(folder);

		List<PatientContentClientDto> dtos = EhrXdsConsMapper.mapPatientContentsToDtos(Arrays.asList(content), validator(), codeSystemTool());
		PatientContentClientDto dto = dtos.get(0);

		assertEquals("4711", dto.getPid().getPatientID());
		assertEquals(DOMAIN, dto.getPid().getDomain().getAuthUniversalID());
		// Two documents even though the KOS also sits in the folder, so folder members are not
		// added to the document list a second time.
		assertEquals(2, dto.getDocuments().size());

		DocumentClientDto cdaDto = dto.getDocuments().get(0);
		assertEquals("1.2.40.0.34.99.1.1", cdaDto.getUniqueId());
		assertTrue(cdaDto.isCreatedAtMyCommunity());
		assertTrue(cdaDto.isCreatedAtMyFacility());
		assertEquals(NORTH, cdaDto.getFacilityID());
		assertEquals("Klinik Nord", cdaDto.getFacilityName());
		assertEquals("KH Nord", cdaDto.getFacilityLocalName());
		assertEquals("PACS-1", cdaDto.getPacsGroup());
		// The name component of the author institution is replaced by a short form, while the ID
		// component after nine separators stays NORTH.
		assertEquals("KNord^^^^^^^^^" + NORTH, cdaDto.getAuthor().get(0).getInstitution().get(0));
		assertEquals("Own community", cdaDto.getHomeCommunityIdDisplay());
		assertArrayEquals("<ClinicalDocument/>".getBytes(StandardCharsets.UTF_8), cdaDto.getBytes());
		assertEquals(Arrays.asList("a"), cdaDto.getCustomSlotMap("urn:lanbelor:slot"));
		// displays come from the XdsCodes value sets
		assertEquals("Summary of episode note", cdaDto.getClassCode().getValue());
		assertEquals("normal", cdaDto.getConfidentialityCode().get(0).getValue());
		assertEquals("Summary of episode note", cdaDto.getSubmissionSet().getContentTypeCode().getValue());
		assertEquals("1.2.40.0.34.99.4", cdaDto.getSubmissionSet().getSourceId());
		assertEquals(cda.getUUID(), cdaDto.getAssociations().get(0).getTarget());
		// The loader URI is a base plus uid= and the document unique ID.
		assertEquals("http://localhost:8080/loader?uid=1.2.40.0.34.99.1.1", cdaDto.getLoaderUri());
		assertTrue(cdaDto.isFlagVisibleSet());
		// Handling types traced in these tests: 1 for this text/xml XPHR document, 2 for the DICOM
		// KOS, 0 for a PDF, and an exception for an unexpected MIME type.
		assertEquals(1, cdaDto.getDocHandlingTypeIntValue());

		DocumentClientDto kosDto = dto.getDocuments().get(1);
		assertFalse(kosDto.isCreatedAtMyCommunity());
		assertFalse(kosDto.isCreatedAtMyFacility());
		// Neither my community nor my facility, yet SOUTH still counts as my GDA.
		assertTrue(kosDto.isCreatedAtMyGDA());
		assertEquals(SOUTH, kosDto.getFacilityID());
		assertEquals("Klinik Sued", kosDto.getFacilityName());
		assertEquals("KSued^^^^^^^^^" + SOUTH, kosDto.getAuthor().get(0).getInstitution().get(0));
		// No PACS group is resolved for SOUTH, unlike NORTH above.
		assertNull(kosDto.getPacsGroup());
		assertEquals(2, kosDto.getDocHandlingTypeIntValue());

		FolderClientDto folderDto = dto.getFolders().get(0);
		assertEquals("Stay 2024", folderDto.getName());
		// The folder code's display "x" is replaced by the display looked up for 47420-5.
		assertEquals("Functional status assessment note", folderDto.getCodeList().get(0).getValue());
		assertEquals("1.2.40.0.34.99.1.2", folderDto.getDocuments().get(0).getUniqueId());
		// A folder that came from a query is not flagged for creation.
		assertFalse(folderDto.isCreateFolderBooleanValue());
	}

	@Test
	void documentHandlingOfFormatCodesNotInTheValueSet() throws Exception
	{
		DocumentItem elga = document("urn:uuid:00000000-0000-0000-0000-000000000003", "1.2.40.0.34.99.1.3", "text/xml",
				new IHEClassification("urn:elga:lab:2011", "ELGA lab", "1.2.40.0.34.5.37"), "Klinik Nord^^^^^^^^^" + NORTH);
		// A format code outside the value set still yields handling type 1 for text/xml instead of
		// an exception.
		assertEquals(1, EhrXdsConsMapper.mapDocumentToDto(elga, validator(), codeSystemTool()).getDocHandlingTypeIntValue());

		// a PDF needs no format code lookup
		elga.setMimeType(new com.lanbelor.xds.metadata.MimeType("application/pdf", "application/pdf"));
		assertEquals(0, EhrXdsConsMapper.mapDocumentToDto(elga, validator(), codeSystemTool()).getDocHandlingTypeIntValue());

		// An unexpected MIME type combined with an unknown format code is rejected rather than
		// given a handling type.
		DocumentItem unknown = document("urn:uuid:00000000-0000-0000-0000-000000000004", "1.2.40.0.34.99.1.4", "application/pkcs7",
				new IHEClassification("urn:other:format", "other", "1.2.3"), "Klinik Nord^^^^^^^^^" + NORTH);
		Exception e = assertThrows(Exception.class, () -> EhrXdsConsMapper.mapDocumentToDto(unknown, validator(), codeSystemTool()));
		assertTrue(e.getMessage().startsWith("Questionable mimeType application/pkcs7"));
	}

	@Test
	void partialErrorsOfACrossCommunityQuery()
	{
		// The second constructor argument becomes the code context, and the home community ID
		// becomes the location.
		List<XdsQPartialError> errors = EhrXdsConsMapper.mapPartialErrors(Collections.singletonList(new PartialError("XDSUnavailableCommunity",
				"community did not answer", "urn:oid:1.2.40.0.34.99.77", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error", null)));
		assertEquals("XDSUnavailableCommunity", errors.get(0).getErrorCode());
		assertEquals("urn:oid:1.2.40.0.34.99.77", errors.get(0).getLocation());
		assertEquals("community did not answer", errors.get(0).getCodeContext());
		// A null list maps to an empty list.
		assertTrue(EhrXdsConsMapper.mapPartialErrors(null).isEmpty());
	}
}
