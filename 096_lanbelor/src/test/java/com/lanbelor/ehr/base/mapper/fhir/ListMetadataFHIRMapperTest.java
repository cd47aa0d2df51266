/*
 * Round-trips XDS folders and submission sets through SubmissionMetadataFHIRMapper. Each test
 * builds XDS metadata and maps it to a FHIR ListResource with toListResource. It then checks the
 * List's code, identifiers, status, extensions and entries. Finally it maps the same List back
 * with toFolderMetadata or toSubmissionSetMetadata and compares field by field. One mapper
 * instance serves both directions in a test, so the patient it was built with supplies the patient
 * ID on the way back.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import static com.lanbelor.ehr.base.mapper.fhir.MhdTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.Arrays;
import java.util.Collections;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class ListMetadataFHIRMapperTest
{
	/**
	 * The List's resource id is the part after "urn:uuid:", while the full prefixed value is kept
	 * as its second identifier.
	 */
	private static final String FOLDER_UUID = "urn:uuid:6b1c5c3a-1f35-4d7e-9a55-3c0c1b9f0a11";
	private static final String SS_UUID = "urn:uuid:9d2e4f7b-0c3a-4b8e-8f1d-2a6b5c4d3e21";

	/**
	 * Builds a fresh mapper on each call, bound to the two test domains, a local base URL and the
	 * patient fixture; the third argument is passed as null.
	 */
	private static SubmissionMetadataFHIRMapper mapper()
	{
		return new SubmissionMetadataFHIRMapper(XDS_DOMAIN, LOCAL_DOMAIN, null, "http://localhost:8080/fhir/", patient(), new STL());
	}

	/**
	 * A deprecated folder with one LOINC code. It sets no patient ID, so the patient ID found on
	 * the mapped-back folder must come from the mapper's patient.
	 */
	private static FolderItem folder()
	{
		FolderItem folder = new FolderItem(FOLDER_UUID);
		folder.setUniqueID("1.2.40.0.34.99.6.1");
		folder.setName("Stay 2024");
		folder.setDescription("surgery ward");
		folder.setCodeList(Arrays.asList(new IHEClassification("47420-5", "Functional status assessment note", LOINC)));
		folder.setLastUpdateTime("20240201090000");
		folder.setFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		return folder;
	}

	@Test
	void folderToListAndBack() throws Exception
	{
		SubmissionMetadataFHIRMapper mapper = mapper();
		ListResource list = mapper.toListResource(new FolderContent(folder(), Arrays.asList(document(MhdTestData.DOC_UUID, "1.2.40.0.34.99.1.1"))));

		assertEquals("6b1c5c3a-1f35-4d7e-9a55-3c0c1b9f0a11", list.getIdElement().getIdPart());
		assertEquals("folder", list.getCode().getCodingFirstRep().getCode());
		// The ebXML Deprecated status maps to RETIRED, and the reverse mapping must restore the
		// full Deprecated URN.
		assertEquals(ListResource.ListStatus.RETIRED, list.getStatus());
		// Identifier order is fixed: the unique ID as an urn:oid value first, the entryUUID
		// second.
		assertEquals("urn:oid:1.2.40.0.34.99.6.1", list.getIdentifier().get(0).getValue());
		assertEquals(FOLDER_UUID, list.getIdentifier().get(1).getValue());
		// The XDS timestamp 20240201090000 is read as UTC, giving 2024-02-01T09:00:00Z.
		assertEquals("2024-02-01T09:00:00Z", list.getDateElement().getValueAsCalendar().toInstant().toString());
		// The entry holds the DocumentReference resource itself; its master identifier carries the
		// document unique ID, compared here without the urn:oid prefix.
		assertEquals("1.2.40.0.34.99.1.1", ((DocumentReference) list.getEntryFirstRep().getItem().getResource()).getMasterIdentifier().getValue()
				.replace("urn:oid:", ""));

		((CodeableConcept) list.getExtensionByUrl("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType").getValue())
				.getCodingFirstRep().setDisplay(null);
		// The display of the designationType coding was cleared just above, yet the code list
		// checked below still reports the display, so the reverse mapping does not depend on that
		// coding's display.
		FolderItem back = mapper.toFolderMetadata(null, false, list);

		assertEquals(FOLDER_UUID, back.getUUID());
		assertEquals("1.2.40.0.34.99.6.1", back.getUniqueID());
		assertEquals("Stay 2024", back.getName());
		assertEquals("surgery ward", back.getDescription());
		assertEquals("47420-5", back.getCodeList().get(0).getNodeRepresentation());
		assertEquals("Functional status assessment note", back.getCodeList().get(0).getValue());
		// Worked example: the folder had no patient ID, so it is built from the mapper patient's
		// XDS-domain identifier 4711 as 4711^^^&1.2.40.0.34.1&ISO.
		assertEquals("4711^^^&" + XDS_DOMAIN + "&ISO", back.getPatientID());
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", back.getFolderStatus());
		assertEquals("1.2.40.0.34.99.1.1", back.getDocuments().get(0).getUniqueID());

		// With every extension gone, the designationType one included, the List has no code the
		// reverse mapping can use, so mapping it back must throw.
		list.getExtension().clear();
		Exception e = assertThrows(Exception.class, () -> mapper.toFolderMetadata(null, false, list));
		assertTrue(e.getMessage().startsWith("ListResource contains no code!"));
	}

	@Test
	void folderNameWithMarkupCharactersIsKeptAsText() throws Exception
	{
		FolderItem folder = folder();
		// Angle brackets and an ampersand must come back as the same literal text after the round
		// trip, not in escaped form.
		folder.setName("Stay <2024> & care");
		SubmissionMetadataFHIRMapper mapper = mapper();
		ListResource list = mapper.toListResource(new FolderContent(folder, Arrays.asList(document(MhdTestData.DOC_UUID, "1.2.40.0.34.99.1.1"))));

		assertEquals("Stay <2024> & care", mapper.toFolderMetadata(null, false, list).getName());
	}

	@Test
	void submissionSetToListAndBack() throws Exception
	{
		// A submission set with an urn:oid-prefixed source ID, one intended recipient given as an
		// XON plus an email XTN, and one author person as an XCN.
		SubmissionSetItem ss = new SubmissionSetItem(SS_UUID);
		ss.setUniqueID("1.2.40.0.34.99.3.1");
		ss.setName("Discharge");
		ss.setSourceID("urn:oid:1.2.40.0.34.99.4");
		ss.setSubmissionTime("20240131121500");
		ss.setContentTypeCode(new IHEClassification("34133-9", "Summary of episode note", LOINC));
		ss.setIntendedRecipients(Arrays.asList(new IntendedRecipient("Praxis Dr. Bauer^^^^^1.2.40.0.34^^^^1.2.40.0.34.9.9", null,
				"^^Internet^bauer@praxis.example")));
		ss.setAuthor(Collections.singletonList(new AuthorMetadata(null, "123^Huber^Franz^^^Dr^^^^1.2.40.0.34.4", null)));
		DocumentItem stored = document(MhdTestData.DOC_UUID, "1.2.40.0.34.99.1.1");
		// A logical ID in type/id form lets the entry's DocumentReference keep the server id d1.
		stored.setLogicalID("DocumentReference/d1");
		FolderItem folder = folder();

		SubmissionMetadataFHIRMapper mapper = mapper();
		// Stored documents are passed before folders, and the assertions expect entries in that
		// order: the document at index 0, the folder at index 1.
		ListResource list = mapper.toListResource(new SubmissionSetContent(ss, Arrays.asList(stored), Arrays.asList(folder)));

		assertEquals("submissionset", list.getCode().getCodingFirstRep().getCode());
		assertEquals("d1", ((DocumentReference) list.getEntry().get(0).getItem().getResource()).getIdElement().getIdPart());
		assertEquals("folder", ((ListResource) list.getEntry().get(1).getItem().getResource()).getCode().getCodingFirstRep().getCode());
		// The source ID stays urn:oid-prefixed in the extension, but the reverse mapping below
		// returns it without the prefix.
		assertEquals("urn:oid:1.2.40.0.34.99.4",
				((Identifier) list.getExtensionByUrl("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId").getValue()).getValue());
		// The recipient becomes an Organization resource inside the reference; its name is the
		// XON's first component and its telecom is the address from the XTN's fourth component.
		Organization recipient = (Organization) ((Reference) list
				.getExtensionByUrl("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient").getValue()).getResource();
		assertEquals("Praxis Dr. Bauer", recipient.getName());
		assertEquals("bauer@praxis.example", recipient.getTelecomFirstRep().getValue());

		SubmissionSetItem back = mapper.toSubmissionSetMetadata(null, false, list);

		assertEquals(SS_UUID, back.getUUID());
		assertEquals("1.2.40.0.34.99.3.1", back.getUniqueID());
		assertEquals("Discharge", back.getName());
		assertEquals("1.2.40.0.34.99.4", back.getSourceID());
		assertEquals("20240131121500", back.getSubmissionTime());
		assertEquals("34133-9", back.getContentTypeCode().getNodeRepresentation());
		// Only both ends of the recipient XON are checked, so the components between the name and
		// the ID may differ after the round trip.
		assertTrue(back.getIntendedRecipients().get(0).getOrganisation().startsWith("Praxis Dr. Bauer^^^^^"));
		assertTrue(back.getIntendedRecipients().get(0).getOrganisation().endsWith("^^^^1.2.40.0.34.9.9"));
		assertEquals("^^Internet^bauer@praxis.example", back.getIntendedRecipients().get(0).getInet());
		// Only the leading components of the author XCN are checked, so trailing components are
		// not pinned.
		assertTrue(back.getAuthor().get(0).getAuthorPerson().startsWith("123^Huber^Franz^^^Dr^"));
		// The logical ID is rebuilt as List/ plus the UUID without its urn:uuid prefix.
		assertEquals("List/9d2e4f7b-0c3a-4b8e-8f1d-2a6b5c4d3e21", back.getLogicalID());
	}
}
