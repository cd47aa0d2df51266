/*
 * Tests the source-side mapping in EhrXdsSrcMapper from client DTOs back to XDS submission
 * metadata. The document DTO is first produced by EhrXdsConsMapper from a query result and then
 * edited as a client would edit it, so the consumer-to-source round trip is covered. Submission
 * set and folder DTOs are mapped with an XDS patient ID. The checks cover newly generated IDs and
 * which patient ID ends up in the metadata.
 */
package com.lanbelor.ehr.base.mapper.xds;

import static com.lanbelor.ehr.base.mapper.xds.XdsQueryResults.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EhrXdsSrcMapperTest
{
	private static final IHEClassification XPHR = new IHEClassification("urn:ihe:pcc:xphr:2007", "XPHR", "1.3.6.1.4.1.19376.1.2.3");

	/**
	 * XDS patient 4711 in DOMAIN; the metadata built from it is expected to carry PATIENT_ID.
	 */
	private static Hl7PatId xdsPid() throws Exception
	{
		return new Hl7PatId("4711", DOMAIN, "ISO", null, 0, null);
	}

	/**
	 * Demographics that become the PID-5, PID-7 and PID-8 lines of the source record target info.
	 */
	private static EhrPatientClientDto patient()
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName("Muster");
		pat.setGivenName("Eva");
		pat.setBirthdate("19800131");
		pat.setSex("F");
		return pat;
	}

	@Test
	void clientDtosToSubmissionMetadata() throws Exception
	{
		// a replacement of a document found by a query, as the client sends it back
		DocumentClientDto doc = EhrXdsConsMapper.mapDocumentToDto(document("urn:uuid:00000000-0000-0000-0000-000000000009", "1.2.40.0.34.99.1.9",
				"text/xml", XPHR, "Klinik Nord^^^^^^^^^" + NORTH), validator(), codeSystemTool());
		// A blank unique ID makes the mapper generate a new 2.25 OID and write it back into the
		// DTO, as the next two assertions show.
		doc.setUniqueId(" ");
		doc.setParentDocumentId("urn:uuid:00000000-0000-0000-0000-000000000001");
		doc.setParentDocumentRelationShip("urn:ihe:iti:2007:AssociationType:RPLC");
		Hl7PatId localPid = new Hl7PatId("A-17", "1.2.40.0.34.99.5", "ISO", null, 0, null);

		DocumentMetadataIntegrated dm = EhrXdsSrcMapper.createDocMetaData(doc, localPid, xdsPid(), patient(), new STLSoap());

		assertTrue(dm.getUniqueID().startsWith("2.25."));
		assertEquals(dm.getUniqueID(), doc.getUniqueId());
		assertEquals(PATIENT_ID, dm.getPatientID());
		assertEquals("A-17^^^&1.2.40.0.34.99.5&ISO", dm.getSourceRecordTargetID());
		// PID-3 comes from the local patient ID and the remaining lines from the patient DTO, in
		// this order.
		assertEquals(Arrays.asList("PID-3|A-17^^^&1.2.40.0.34.99.5&ISO", "PID-5|Muster^Eva", "PID-7|19800131", "PID-8|F"), dm.getSourceRecordTargetInfo());
		// The same list is also written back into the DTO.
		assertEquals(dm.getSourceRecordTargetInfo(), doc.getSourceRecordTargetInfo());
		assertEquals("urn:ihe:iti:2007:AssociationType:RPLC", dm.getParentDocumentRelationship());
		assertEquals("20240131120000", dm.getCreationTime());
		assertEquals("34133-9", dm.getClassCode().getNodeRepresentation());
		assertEquals("text/xml", dm.getMimeType().getMimeType());
		assertEquals("KNord^^^^^^^^^" + NORTH, dm.getAuthor().get(0).getAuthorInstitution().get(0));

		// These calls reuse the DTO left behind by the successful mapping above, including its
		// generated unique ID. An unknown relationship code fails with WRONG_PARENT_DOC_RELATION,
		// and a parent without any relationship fails with NO_PARENT_DOC_RELATION.
		doc.setParentDocumentRelationShip("RPLCX");
		assertEquals("WRONG_PARENT_DOC_RELATION",
				assertThrows(Exception.class, () -> EhrXdsSrcMapper.createDocMetaData(doc, localPid, xdsPid(), patient(), new STLSoap())).getMessage());
		doc.setParentDocumentRelationShip(null);
		assertEquals("NO_PARENT_DOC_RELATION",
				assertThrows(Exception.class, () -> EhrXdsSrcMapper.createDocMetaData(doc, localPid, xdsPid(), patient(), new STLSoap())).getMessage());

		// the submission set gets a new unique id, the submission time and the XDS patient id
		SubmissionSetMetadata ssm = EhrXdsSrcMapper.createSubmissionSetMetadata(xdsPid(),
				EhrXdsConsMapper.mapSubSetToDto(submissionSet("urn:uuid:00000000-0000-0000-0000-0000000000ss"), validator()), new STLSoap());
		// The unique ID from the query is not reused; a new one is generated.
		assertNotEquals("1.2.40.0.34.99.3.1", ssm.getUniqueID());
		assertEquals(PATIENT_ID, ssm.getPatientID());
		assertEquals("1.2.40.0.34.99.4", ssm.getSourceID());
		assertEquals("34133-9", ssm.getContentTypeCode().getNodeRepresentation());
		// The submission time is set to the current time, checked here within one minute.
		assertTrue(Math.abs(ssm.getSubmissionTimeCalendar().getTimeInMillis() - System.currentTimeMillis()) < 60000);
	}

	@Test
	void newAndExistingFolders() throws Exception
	{
		FolderClientDto folder = new FolderClientDto();
		folder.setName("Stay 2024");
		IHEClassificationClientDto code = new IHEClassificationClientDto();
		code.setNodeRepresentation("47420-5");
		code.setSchema(new String[] { LOINC });
		folder.setCodeList(new ArrayList<IHEClassificationClientDto>(Arrays.asList(code)));
		// A patient ID from another domain, used to show when the DTO's patient ID is kept and
		// when it is replaced.
		folder.setPatientId("other^^^&1.2.3&ISO");

		// A new folder gets the XDS patient ID and a generated 2.25 unique ID, and its schema
		// array becomes a list.
		folder.setCreateFolder(true);
		FolderMetadata created = EhrXdsSrcMapper.createFolderMetaData(folder, xdsPid(), new STLSoap());
		assertTrue(created.isCreateFolder());
		assertEquals(PATIENT_ID, created.getPatientID());
		assertTrue(created.getUniqueID().startsWith("2.25."));
		assertEquals(LOINC, created.getCodeList().get(0).getSchema().get(0));

		// An existing folder keeps the patient ID and unique ID it arrived with.
		folder.setCreateFolder(false);
		folder.setUniqueId("1.2.40.0.34.99.6.1");
		FolderMetadata existing = EhrXdsSrcMapper.createFolderMetaData(folder, xdsPid(), new STLSoap());
		assertFalse(existing.isCreateFolder());
		assertEquals("other^^^&1.2.3&ISO", existing.getPatientID());
		assertEquals("1.2.40.0.34.99.6.1", existing.getUniqueID());
	}
}
