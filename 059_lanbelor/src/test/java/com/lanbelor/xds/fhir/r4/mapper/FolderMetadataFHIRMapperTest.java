/*
 * Checks that FolderMetadataFHIRMapper turns FolderContent into a FHIR List and back, and which
 * List shapes it rejects. content() builds one folder with two LOINC codes and one XdsTestData
 * document; each test maps it forward, then edits the List before mapping it back.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;

import java.util.Arrays;
import java.util.Collections;

import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class FolderMetadataFHIRMapperTest
{
	private FolderMetadataFHIRMapper mapper()
	{
		// Passes null for the third and fourth arguments and the XdsTestData patient, which the
		// reverse mapping uses for the XDS patient id unless a test builds a mapper with none.
		return new FolderMetadataFHIRMapper(XdsTestData.XDS_DOMAIN, XdsTestData.patientDomains(), null, null, XdsTestData.patient(), new STL());
	}

	private FolderContent content()
	{
		FolderItem folder = new FolderItem("urn:uuid:5a1c2b3d-0000-4000-8000-00000000aa02");
		folder.setUniqueID("1.2.40.0.34.99.3");
		folder.setName("Episode 2024");
		folder.setLastUpdateTime("20240201083000");
		folder.setCodeList(Arrays.asList(new IHEClassification("34133-9", "Summary of episode note", XdsTestData.LOINC),
				new IHEClassification("47420-5", "Functional status assessment note", XdsTestData.LOINC)));
		return new FolderContent(folder, Collections.<DocumentItem> singletonList(XdsTestData.documentItem()));
	}

	@Test
	void folderToListAndBack() throws Exception
	{
		FolderMetadataFHIRMapper mapper = mapper();
		ListResource list = mapper.toListResource(content());

		// Unlike a DocumentReference, whose id is the entryUUID, the List id is the folder
		// uniqueId.
		assertEquals("1.2.40.0.34.99.3", list.getIdElement().getIdPart());
		assertEquals("folder", list.getCode().getCodingFirstRep().getCode());
		assertEquals("2024-02-01T08:30:00Z", list.getDateElement().getValueAsCalendar().toInstant().toString());
		// One extension per code in the code list, which is why clearing the extensions later
		// removes the folder codes.
		assertEquals(2, list.getExtension().size());
		// The folder's document is carried as the entry's resource, not only as a reference
		// string.
		assertTrue(list.getEntryFirstRep().getItem().getResource() instanceof DocumentReference);

		FolderItem back = mapper.toFolderMetadata(null, false, list);

		assertEquals("1.2.40.0.34.99.3", back.getUniqueID());
		assertEquals("Episode 2024", back.getName());
		// The urn:uuid: entryUUID survives the round trip even though the List id holds the
		// uniqueId.
		assertEquals("urn:uuid:5a1c2b3d-0000-4000-8000-00000000aa02", back.getUUID());
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", back.getPatientID());
		assertEquals(2, back.getCodeList().size());
		assertEquals("47420-5", back.getCodeList().get(1).getNodeRepresentation());
		assertEquals(1, back.getDocuments().size());
		assertEquals(XdsTestData.DOC_UID, back.getDocuments().get(0).getUniqueID());
	}

	/** Without a patient of the mapper, an absolute List.subject reference's identifier gives the patient id. */
	@Test
	void absoluteSubjectReferenceWithIdentifierGivesThePatientId() throws Exception
	{
		ListResource list = mapper().toListResource(content());
		// With the entries cleared, the List subject is the only patient source left.
		list.getEntry().clear();
		list.setSubject(new Reference("http://pdqm.example.org/fhir/Patient/p4711").setIdentifier(new Identifier().setSystem("urn:oid:" + XdsTestData.XDS_DOMAIN).setValue("4711")));

		// The patient argument is null here, so the id must come from the subject identifier 4711
		// in system urn:oid:1.2.40.0.34.1.
		FolderItem folder = new FolderMetadataFHIRMapper(XdsTestData.XDS_DOMAIN, XdsTestData.patientDomains(), null, null, null, new STL()).toFolderMetadata(null, false, list);
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", folder.getPatientID());
	}

	@Test
	void listWithoutFolderCodeOrUsualIdentifierIsRejected() throws Exception
	{
		FolderMetadataFHIRMapper mapper = mapper();
		ListResource noCode = mapper.toListResource(content());
		// Removing all extensions takes away the folder code list, which the reverse mapping
		// requires.
		noCode.getExtension().clear();
		Exception e = assertThrows(Exception.class, () -> mapper.toFolderMetadata(null, false, noCode));
		assertTrue(e.getMessage().contains("Folder CodeList"));

		ListResource noUsual = mapper.toListResource(content());
		// The uniqueId identifier has use usual; without it the reverse mapping reports that none
		// has that use.
		noUsual.getIdentifier().removeIf(i -> i.getUse() == org.hl7.fhir.r4.model.Identifier.IdentifierUse.USUAL);
		e = assertThrows(Exception.class, () -> mapper.toFolderMetadata(null, false, noUsual));
		assertTrue(e.getMessage().contains("no one with use usual"));
	}
}
