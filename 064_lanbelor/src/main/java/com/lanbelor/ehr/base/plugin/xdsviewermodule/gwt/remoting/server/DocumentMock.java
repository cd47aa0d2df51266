/*
 * Builds an in-memory set of sample patient records for the viewer's server side and answers
 * lookups on them by patient ID. The constructor runs initData, which assembles documents and
 * folders for four patients and stores them in three maps. Every document comes from one
 * ten-argument createDocument; the shorter overloads only fill in defaults. createDocument and
 * createFolder share the instance counter idCounter, so the order of calls in initData decides
 * which numeric suffix each UUID and unique ID gets. The three Random fields make creation times,
 * event codes and source-record entries differ from one run to the next.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.server;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Holds the sample data only in instance fields, so each instance builds and edits its own copy,
 * and deleteDocument changes only what that instance returns later.
 */
public class DocumentMock {

/**
 * Keyed by patient ID strings such as "Patient1"; each value is the same list object that initData
 * also hands to that patient's PatientContentClientDto.
 */
protected Map<String, List<DocumentClientDto>> documentsOfPatient; //assignedPid, List of Documents

/**
 * initData fills only "Patient1", so getFoldersOfPatient returns null for every other key.
 */
protected Map<String, List<FolderClientDto>> foldersOfPatient; //assignedPid, List of Folders

/**
 * Filled with the same four keys as documentsOfPatient, one content object per patient.
 */
protected Map<String, PatientContentClientDto> patientContentsOfPatient; //assignedPid, PatientContent

/**
 * Each createDocument call with documentNumber -1, and each createFolder call, takes the current
 * value and then increments it. initData does not reset it, so calling initData a second time
 * continues the numbering, and the rebuilt documents get new UUIDs.
 */
protected int idCounter = 1; //global counter for static ids

/**
 * Three separate unseeded generators; randomEventCode drives the consent event codes,
 * randomCreationTime drives generateTime, and randomSourceRecordInfo drives the RANDOM case of
 * createSourceRecordTargetInfo.
 */
Random randomEventCode = new Random();
Random randomCreationTime = new Random();
Random randomSourceRecordInfo = new Random();

	/**
	 * Builds the data at once, so the getters can be called directly after construction.
	 */
	public DocumentMock() {
		System.out.println("DocumentMock-Constructor");
		initData();
	}

	/**
	 * Replaces all three maps with fresh ones, which drops any deletions made earlier through
	 * deleteDocument.
	 */
	public void initData() {
		System.out.println("DocumentMock-initData");

		// New maps are created rather than cleared, so lists handed out by earlier getter calls
		// keep their old contents.
		documentsOfPatient = new HashMap<>();
		foldersOfPatient = new HashMap<>();
		patientContentsOfPatient = new HashMap<>();

		ArrayList<DocumentClientDto> documents = null;
		ArrayList<FolderClientDto> folders = null;

		PatientContentClientDto patientContent = null;
		EhrPIDClientDto pid = null;

		// The capacity arguments are only initial sizes; the lists grow as documents are added.
		documents = new ArrayList<>(2);
		folders = new ArrayList<>(1);

		//Patient1
		DocumentClientDto documentToAdd = createDocument("Document1", "Document1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.8", new DocumentStates(false, true, true, false, false), new CommunityDocType(true, false, false), true);
		// ALL gives Document1 every one of the five source-record entries, and its reference list
		// holds five IDs. Being first, it takes counter value 1.
		documentToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo(SourceRecordTargetInfoSettings.ALL));
		documentToAdd.setReferenceIdList(createReferenceIdList(5));
		documents.add(documentToAdd);

		// Only version 3 of Document2 goes into the patient list. Versions 2 and 1 are reachable
		// only through the previous-version chain set up below.
		DocumentClientDto document2Version3ToAdd = createDocument("Document2", "Document2 - Version 3", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", "0.6");
		document2Version3ToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo());
		document2Version3ToAdd.setReferenceIdList(createReferenceIdList(3));
		documents.add(document2Version3ToAdd);

		// The states (false, true, false, true, false) mean signed and deprecated, so this version
		// gets a signature child document and the Deprecated status.
		DocumentClientDto document2Version2ToAdd = createDocument("Document2", "Document2 - Version 2", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", "0.6", new DocumentStates(false, true, false, true, false));
		document2Version2ToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo());
		document2Version2ToAdd.setReferenceIdList(createReferenceIdList(3));
		// Links version 3 to version 2; version 2 is never added to documents itself.
		document2Version3ToAdd.setPreviousVersionDocument(document2Version2ToAdd);

		DocumentClientDto document2Version1ToAdd = createDocument("Document2", "Document2 - Version 1", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pdf", "0.6", new DocumentStates(false, false, false, true, false));

		document2Version1ToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo());
		document2Version1ToAdd.setReferenceIdList(createReferenceIdList(3));
		// Completes the chain version 3 → version 2 → version 1. The three versions take counter
		// values 2, 3 and 4 in creation order.
		document2Version2ToAdd.setPreviousVersionDocument(document2Version1ToAdd);

		patientContent = new PatientContentClientDto();

		pid = new EhrPIDClientDto();
		pid.setPatientID("Patient1");

		// The same list is then stored in documentsOfPatient, so a removal from either place shows
		// in both.
		patientContent.setDocuments(documents);

		System.out.println("DocumentMock-Constructor1");

		patientContentsOfPatient.put("Patient1", patientContent);

		System.out.println("DocumentMock-Constructor2");

		documentsOfPatient.put("Patient1", documents);

		System.out.println("DocumentMock-Constructor3");

		//Patient1 with Folder
		FolderClientDto folder = createFolder("Folder1", "Folder2");

		// The folder created just above took counter value 5, because createFolder draws from the
		// same counter as the documents.
		System.out.println("DocumentMock-Constructor6");

		// Workflow with workflowClosed set, so this document gets the closed-workflow event code.
		// It is also signed and deprecated.
		DocumentClientDto documentOfFolder = createDocument("Document12", "Document12", "723423331^Shino^Hanso^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.2", new DocumentStates(true, true, false, true, false), new CommunityDocType(), false);
		folder.addDocument(documentOfFolder);

		DocumentClientDto documentOfFolderVersion1 = createDocument("Document5", "Document5 - Version 1", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.7", new DocumentStates(true, true, false, true, false), new CommunityDocType(), false);
		DocumentClientDto documentOfFolderVersion2 = createDocument("Document5", "Document5 - Version 2", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/plain", true, "0.7", new DocumentStates(true, true, false, false, false), new CommunityDocType(), false);
		// Version 1 of Document5 is reachable only as the previous version of version 2, which is
		// the one added to the folder.
		documentOfFolderVersion2.setPreviousVersionDocument(documentOfFolderVersion1);
		folder.addDocument(documentOfFolderVersion2);
		// Folder documents are kept only inside the folder. They are not in documentsOfPatient, so
		// deleteDocument cannot find them.
		folders.add(folder);


		System.out.println("DocumentMock-Constructor8");

		// Patient1 is the only patient with folders.
		foldersOfPatient.put("Patient1", folders);

		System.out.println("DocumentMock-Constructor9");

		//Patient2 with multiple Docs
		documents = new ArrayList<>(3);

		// Uses the five-argument overload: default states and community type, not workflow and not
		// remote. Its source-record list is RANDOM and it has six reference IDs.
		documentToAdd = createDocument("Document2", "Document2", "9753752234^Larson^Jim^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "video/mp4", "0.6");
		documentToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo());
		documentToAdd.setReferenceIdList(createReferenceIdList(6));
		documents.add(documentToAdd);

		// Workflow and remote; workflowClosed and attested are set. Being remote, it gets false
		// for the delete and update permission flags.
		documentToAdd = createDocument("Document3", "Document3", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.5", new DocumentStates(true, false, false, false, true), new CommunityDocType(true, false, false), true);
		// NONE yields an empty list, and passing 0 to createReferenceIdList also yields an empty
		// list.
		documentToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo(SourceRecordTargetInfoSettings.NONE));
		// With numberOfIds 0 the loop body in createReferenceIdList never runs.
		documentToAdd.setReferenceIdList(createReferenceIdList(0));
		documents.add(documentToAdd);

		// The flags (false, true, false) set only COMMUNITY_PRIVATE.
		documentToAdd = createDocument("Document4", "Document4", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.3", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, true, false), true);
		documentToAdd.setSourceRecordTargetInfo(createSourceRecordTargetInfo());
		documentToAdd.setReferenceIdList(createReferenceIdList(1));
		documents.add(documentToAdd);

		patientContent = new PatientContentClientDto();

		pid = new EhrPIDClientDto();
		pid.setPatientID("Patient2");

		patientContent.setDocuments(documents);

		patientContentsOfPatient.put("Patient2", patientContent);

		documentsOfPatient.put("Patient2", documents);


		//Patient3 with multiple Docs
		documents = new ArrayList<>(4);


		// Only the foreign-community flag is set, so the document gets COMMUNITY_OTHER. No
		// source-record or reference lists are set for Patient3's documents.
		documentToAdd = createDocument("Document7", "Document7", "84378343^Rankenstein^Rudolf^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", true, "0.2", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, true), true);
		documents.add(documentToAdd);

		// isWorkflow is false, so the non-workflow format, class and type codes are used. The
		// submission set also gets no recipients or authors.
		documentToAdd = createDocument("Document6", "Document6", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.1", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, true), true);
		documents.add(documentToAdd);

		// Not remote, so the delete and update permission flags are both true.
		documentToAdd = createDocument("Document8", "Document8", "4353462234^Takemi^Tae^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/dicom", false, "0.1", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, false), false);
		documents.add(documentToAdd);

		documentToAdd = createDocument("Document9", "Document9", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "image/jpeg", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, false), false);
		documents.add(documentToAdd);

		patientContent = new PatientContentClientDto();

		pid = new EhrPIDClientDto();
		pid.setPatientID("Patient3");

		patientContent.setDocuments(documents);

		patientContentsOfPatient.put("Patient3", patientContent);

		documentsOfPatient.put("Patient3", documents);

		//Patient4 with Doc and Children
		documents = new ArrayList<>(2);

		// Builds a separate Document9 with the same arguments as Patient3's. It takes a new
		// counter value, so its UUID differs.
		documentToAdd = createDocument("Document9", "Document9", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "image/jpeg", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, false), false);
		documents.add(documentToAdd);

		// Sets only COMMUNITY_PUBLIC. The child attached below gives this document one child
		// document.
		DocumentClientDto documentWithChild = createDocument("Document10", "Document10", "9753752234^Larson^Jim^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msexcel", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(true, false, false), false);
		documents.add(documentWithChild);

		DocumentClientDto documentWithMultipleChildren = createDocument("Document11", "Document11", "4353462234^Anderson^Barbara^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msword", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, true, false), false);
		documents.add(documentWithMultipleChildren);

		// All three community flags are true, so COMMUNITY_PUBLIC, COMMUNITY_PRIVATE and
		// COMMUNITY_OTHER are all set on this document.
		DocumentClientDto fourLevelDocument = createDocument("Document12", "Document12", "723423331^Kawashima^Hatori^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/msppt", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(true, true, true), false);
		documents.add(fourLevelDocument);

		DocumentClientDto documentWithNoChildren = createDocument("Document13", "Document13", "7232372232^Mario^Mario^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "application/pkcs7", false, "0.4", new DocumentStates(false, false, false, false, false), new CommunityDocType(false, false, false), false);
		documents.add(documentWithNoChildren);


		// insert children
		// ========= documentWithChild =========
		DocumentClientDto childDocument = createDocument("Document1337", "Document1337", "7225371337^Toni^Luca^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, true, false, false, false), new CommunityDocType(), false, 1337);
		// The explicit documentNumber 1337 skips idCounter, so the child's UUID ends in "1337"
		// whatever the counter's current value.
		documentWithChild.addChildDocument(childDocument);

		// ========= documentWithMultipleChildren =========
		DocumentClientDto childDocument1 = createDocument("DocumentChild1", "DocumentChild1", "7225371000^Toni^Lucas^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, true, false, false, false), new CommunityDocType(), false, 1000);
		documentWithMultipleChildren.addChildDocument(childDocument1);
		DocumentClientDto childDocument2 = createDocument("DocumentChild2", "DocumentChild2", "7225372000^Toni^Lucars^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, true, false, false, false), new CommunityDocType(), false, 2000);
		documentWithMultipleChildren.addChildDocument(childDocument2);
		// A grandchild: it is attached to childDocument2, giving the chain Document11 →
		// DocumentChild2 → DocumentChildOfChild.
		DocumentClientDto childDocumentofChild2 = createDocument("DocumentChildOfChild", "DocumentChildOfChild", "7225372001^Toni^Lucarsau^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, false, false, false, false), new CommunityDocType(), false, 2001);
		childDocument2.addChildDocument(childDocumentofChild2);
		DocumentClientDto childDocument3 = createDocument("DocumentChild3", "DocumentChild3", "7225373000^Toni^Lucarsa^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, false, false, false, false), new CommunityDocType(), false, 3000);
		documentWithMultipleChildren.addChildDocument(childDocument3);
		DocumentClientDto childDocument4 = createDocument("DocumentChild4", "DocumentChild4", "7225373000^Toni^Lucarsa^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO", "text/xml", false, "0.7", new DocumentStates(false, false, false, false, false), new CommunityDocType(), false, 4000);
		// Clears the home community and repository IDs that createDocument set, leaving this one
		// child without them.
		childDocument4.setHomeCommunityId(null);
		childDocument4.setRepositoryUniqueId(null);
		documentWithMultipleChildren.addChildDocument(childDocument4);

		patientContent = new PatientContentClientDto();

		pid = new EhrPIDClientDto();
		pid.setPatientID("Patient4");

		patientContent.setDocuments(documents);

		patientContentsOfPatient.put("Patient4", patientContent);

		documentsOfPatient.put("Patient4", documents);

	}

	/**
	 * Looks only at the top-level lists in documentsOfPatient and removes at most the first
	 * document whose UUID equals that of documentToDelete. Folder contents, child documents and
	 * earlier versions are not searched. If documentToDelete has a null UUID, equals never matches
	 * and nothing is removed.
	 */
	public void deleteDocument(DocumentClientDto documentToDelete) {

		Set<Map.Entry<String, List<DocumentClientDto>>> set = documentsOfPatient.entrySet();
		Iterator<Map.Entry<String, List<DocumentClientDto>>> iterator = set.iterator();

		boolean documentFound = false;

		// documentFound stops the outer loop over patients once a match has been removed, so later
		// patients are not scanned.
		while (iterator.hasNext() && !documentFound) {
			List<DocumentClientDto> documents = iterator.next().getValue();

			for (DocumentClientDto currentDocument : documents) {
				String uuidOfCurrentDocument = currentDocument.getUUID();
				// The null check on the stored UUID comes first, so documents without a UUID are
				// skipped instead of calling equals on null.
				if (uuidOfCurrentDocument != null && uuidOfCurrentDocument.equals(documentToDelete.getUUID())) {
					documentFound = true;
					// Removing by object and then leaving the for-each loop at once avoids a
					// ConcurrentModificationException from the loop's iterator.
					documents.remove(currentDocument);
					break;
				}
			}
		}

	}

	/**
	 * Returns the live list, not a copy, so callers see later deletions. An unknown patient ID
	 * gives null.
	 */
	public List<DocumentClientDto> getDocumentsOfPatient(String PatientId) {
		return documentsOfPatient.get(PatientId);
	}

	/**
	 * Only "Patient1" has an entry; any other ID gives null.
	 */
	public List<FolderClientDto> getFoldersOfPatient(String PatientId) {
		return foldersOfPatient.get(PatientId);
	}

	/**
	 * Returns the stored content object, or null for an unknown ID.
	 */
	public PatientContentClientDto getPatientContentsOfPatient(String PatientId) {
		return patientContentsOfPatient.get(PatientId);
	}

	/**
	 * Default createDocument with default document states and community type
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, String score) {
		// Default states mean not signed and not deprecated, so the status is Approved. The final
		// -1 makes the document take the next idCounter value.
		DocumentStates documentStates = new DocumentStates();
		CommunityDocType communityDocType = new CommunityDocType();
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, false, score, documentStates, communityDocType, false, -1);
	}

	/**
	 * Like the five-argument form but with caller-chosen states. Workflow and remote are always
	 * false here.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, String score, DocumentStates documentStates) {
		CommunityDocType communityDocType = new CommunityDocType();
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, false, score, documentStates, communityDocType, false, -1);
	}

	/**
	 * Passes -1 as documentNumber, so the unique ID and UUID suffix come from idCounter.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, boolean isWorkflow, String score, DocumentStates documentStates, CommunityDocType communityDocType, boolean isRemote) {
		return createDocument(documentName, documentDescription, documentAuthor, mimeType, isWorkflow, score, documentStates, communityDocType, isRemote, -1);
	}

	/**
	 * Builds a fully populated document. It takes its ID suffix either from the shared counter or
	 * from documentNumber, derives status, signature child, format, class and type codes and
	 * submission set from the flags, and stores the score in a custom slot. It then sets community
	 * and permission flags and adds a random number of consent event codes. Each call advances
	 * randomCreationTime (except for Document20 and Document21) and randomEventCode.
	 */
	protected DocumentClientDto createDocument(String documentName, String documentDescription, String documentAuthor, String mimeType, boolean isWorkflow, String score, DocumentStates documentStates, CommunityDocType communityDocType, boolean isRemote, int documentNumber) {
		DocumentClientDto document = new DocumentClientDto();

		// Every generated document carries the same fixed byte content.
		document.setBytes("TestDocument".getBytes());

		// The remote flag must be set before the permission flags are computed near the end,
		// because those read isFlagRemoteDocSet.
		if (isRemote) {
			document.setFlagRemoteDoc();
		}

		int uniqueDocumentCounter;

		// -1 means "use the shared counter". Any other value is used as given and leaves idCounter
		// untouched, so explicit numbers can repeat a suffix the counter also produces.
		if (documentNumber == -1) {
			// Standard way
			uniqueDocumentCounter = idCounter++;
		} else {
			// In case of multiple specific documents
			uniqueDocumentCounter = documentNumber;
		}

		// Author
		ArrayList<AuthorMetadataClientDto> authorList = new ArrayList<>();

		// Primary author
		AuthorMetadataClientDto documentAuthorMetadata = new AuthorMetadataClientDto();
		// The caller's author string becomes the primary author. A second, fixed author is always
		// appended, so every document has exactly two authors.
		documentAuthorMetadata.setPerson(documentAuthor);
		ArrayList<String> authorInstitutions = new ArrayList<>();
		authorInstitutions.add("Marymount Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		documentAuthorMetadata.setInstitution(authorInstitutions);
		authorList.add(documentAuthorMetadata);

		// Secondary Author
		documentAuthorMetadata = new AuthorMetadataClientDto();
		documentAuthorMetadata.setPerson("52375343^Secundus^Duo^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		authorInstitutions = new ArrayList<>();
		authorInstitutions.add("Novum Clinice ^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		documentAuthorMetadata.setInstitution(authorInstitutions);
		authorList.add(documentAuthorMetadata);

		// The document's repository and home community IDs are fixed strings; only childDocument4
		// in initData clears them afterwards.
		document.setAuthor(authorList);
		document.setRepositoryUniqueId("repoUid");
		document.setHomeCommunityId("homeComId");

		document.setLanguageCode("DE-TI");

		document.setDescription(documentDescription);

		document.setName(documentName);

		// Two reserved names give a missing creation time: "Document20" gets null and "Document21"
		// gets an empty string. Every other name gets a random timestamp from generateTime.
		if (documentName.equals("Document20")) {
			document.setCreationTime(null);
		} else if (documentName.equals("Document21")) {
			document.setCreationTime("");
		} else {
			document.setCreationTime(generateTime());
		}

		document.setFlagVisible();
		document.setVersion("1");
		document.setSize((long) 22042);
		// The counter is appended as text, so counter 1 and counter 12 give suffixes "…33231" and
		// "…332312". The UUID and logical ID share the same suffix.
		document.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.3323" + uniqueDocumentCounter);
		document.setUUID("urn:uuid:152522d0-a000-4f69-955e-ecd687381fa2" + uniqueDocumentCounter);
		document.setLogicalId("urn:uuid:152522d0-a000-4f69-955e-ecd687381fa2" + uniqueDocumentCounter);
		document.setDocHandlingType(0);

		// Only the deprecated flag decides the status; every other document is Approved.
		if (documentStates.isDeprecated()) {
			document.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		} else {
			document.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		}

		// The closed-workflow code and any consent codes added later are collected here, so a
		// later setEventCode call still includes the closed-workflow code.
		ArrayList<IHEClassificationClientDto> listEventCodes = new ArrayList<>(2);

		// Needs both conditions. Document1 is workflow but not closed, so it gets no such code;
		// Document12 in the folder is both, so it does.
		if (isWorkflow && documentStates.isWorkflowClosed()) {
			IHEClassificationClientDto eventCodeWorkflowClosed = new IHEClassificationClientDto();
			eventCodeWorkflowClosed.setNodeRepresentation("Verification");
			eventCodeWorkflowClosed.setValue("1.2.840.10065.1.12.1.5");
			eventCodeWorkflowClosed.setSchema(new String[]{"1.2.840.10065.1.12"});
			document.addEventCode(eventCodeWorkflowClosed);
			listEventCodes.add(eventCodeWorkflowClosed);
		}

		document.setLegalAuthenticator("4353462234^Gruselglatz^Erwin^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");

		// A signed document gets a child document with the "signs" relationship, its own fixed
		// bytes and a fixed creation time. It gets no unique ID or UUID.
		if (documentStates.isSigned()) {
			DocumentClientDto documentSignature = new DocumentClientDto();
			documentSignature.setRepositoryUniqueId("repoUid");
			documentSignature.setHomeCommunityId("homeComId");

			documentSignature.setBytes("Signature".getBytes());
			documentSignature.setParentDocumentRelationShip("urn:ihe:iti:2007:AssociationType:signs");

			documentSignature.setDescription("Signature");
			documentSignature.setName("Signature");
			documentSignature.setCreationTime("20170213163427");

			document.addChildDocument(documentSignature);
		}

		if (documentStates.isEncrypted()) {

		}

		// A null mime type falls back to "text/plain".
		if (mimeType != null) {
			document.setMimeType(mimeType);
		} else {
			document.setMimeType("text/plain");
		}

		// Workflow documents get XDW-style format, class and type codes. All others get the
		// patient-summary codes in the else branch.
		if (isWorkflow) {
			IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
			formatCode.setNodeRepresentation("urn:ihe:iti:xdw:2011:workflowDoc");
			formatCode.setValue("XDW Document");
			formatCode.setSchema(new String[]{"XDW CodingScheme"});
			document.setFormatCode(formatCode);

			IHEClassificationClientDto classCode = new IHEClassificationClientDto();
			classCode.setNodeRepresentation("Education");
			classCode.setValue("Education");
			classCode.setSchema(new String[]{"Connect-a-thon classCodes"});
			document.setClassCode(classCode);

			IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
			typeCode.setNodeRepresentation("11506-3 ");
			typeCode.setValue("Subsequent Visit Evaluation Note");
			typeCode.setSchema(new String[]{"LOINC"});
			document.setTypeCode(typeCode);

		} else {
			IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
			formatCode.setNodeRepresentation("1.3.6.1.4.1.19376.1.5.3.1.1.11.2");
			formatCode.setValue("urn:ihe:pcc:aps:2007");
			formatCode.setSchema(new String[]{"IHE PCC"});
			document.setFormatCode(formatCode);

			IHEClassificationClientDto classCode = new IHEClassificationClientDto();
			classCode.setNodeRepresentation("60591-5");
			classCode.setValue("Patient Summary");
			classCode.setSchema(new String[]{"2.16.840.1.113883.6.1"});
			document.setClassCode(classCode);

			IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
			typeCode.setNodeRepresentation("60591-5");
			typeCode.setValue("Patient Summary");
			typeCode.setSchema(new String[]{"2.16.840.1.113883.6.1"});
			document.setTypeCode(typeCode);
		}

		// Confidentiality, healthcare facility and practice setting codes are the same for every
		// document.
		IHEClassificationClientDto confidentialityCode = new IHEClassificationClientDto();
		confidentialityCode.setNodeRepresentation("N");
		confidentialityCode.setValue("Normal");
		confidentialityCode.setSchema(new String[]{"2.16.840.1.113883.5.25"});
		ArrayList<IHEClassificationClientDto> confidentialityCodes = new ArrayList<>();
		confidentialityCodes.add(confidentialityCode);
		document.setConfidentialityCode(confidentialityCodes);

		IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
		healthcareFacilityCode.setNodeRepresentation("GIM");
		healthcareFacilityCode.setValue("General internal medicine clinic");
		healthcareFacilityCode.setSchema(new String[]{"2.16.840.1.113883.5.11"});
		document.setHealthcareFacilityCode(healthcareFacilityCode);

		IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
		practiceSettingCode.setNodeRepresentation("Anesthesia");
		practiceSettingCode.setValue("Anesthesia");
		practiceSettingCode.setSchema(new String[]{"Connect-a-thon practiceSettingCodes"});
		document.setPracticeSettingCode(practiceSettingCode);

		// Both submission authors and both recipients are built on every call, but they are only
		// attached when isWorkflow is true.
		ArrayList<AuthorMetadataClientDto> submissionAuthorList = new ArrayList<>();

		AuthorMetadataClientDto submssionAuthorMetadata = new AuthorMetadataClientDto();
		submssionAuthorMetadata.setPerson("84378343^Submission^First^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		ArrayList<String> submissionAuthorInstitutions = new ArrayList<>();
		submissionAuthorInstitutions.add("First Submssion Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		submssionAuthorMetadata.setInstitution(submissionAuthorInstitutions);
		submissionAuthorList.add(submssionAuthorMetadata);

		submssionAuthorMetadata = new AuthorMetadataClientDto();
		submssionAuthorMetadata.setPerson("84378343^Submission^Second^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionAuthorInstitutions = new ArrayList<>();
		submissionAuthorInstitutions.add("Second Submssion Hospital^^^^^^^^^2.16.18.710.510.1001.903.1.1.4.2");
		submssionAuthorMetadata.setInstitution(submissionAuthorInstitutions);
		submissionAuthorList.add(submssionAuthorMetadata);

		ArrayList<IntendedRecipientClientDto> submissionRecipientList = new ArrayList<>();

		IntendedRecipientClientDto submissionRecipient = new IntendedRecipientClientDto();
		submissionRecipient.setPerson("84378343^SubmissionRecipient^First^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionRecipient.setOrganisation("acmeRecipient1");
		submissionRecipient.setINet("recipient1@mail.org");
		submissionRecipientList.add(submissionRecipient);

		submissionRecipient = new IntendedRecipientClientDto();
		submissionRecipient.setPerson("84378343^SubmissionRecipient^Second^^^Dr.^^^&2.16.18.710.510.1001.903.1.1.4.2&ISO");
		submissionRecipient.setOrganisation("acmeRecipient2");
		submissionRecipient.setINet("recipient2@mail.org");
		submissionRecipientList.add(submissionRecipient);

		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		if (isWorkflow) {
			submissionSet.setIntendedRecipient(submissionRecipientList);
			submissionSet.setAuthor(submissionAuthorList);
		}
		submissionSet.setName("Pharmacy Dispensation");
		submissionSet.setDescription("Pharmacy Dispensation");


		IHEClassificationClientDto submissionSetContentType = new IHEClassificationClientDto();
		submissionSetContentType.setNodeRepresentation("28570-0");
		submissionSetContentType.setValue("Procedure Note");
		submissionSet.setContentTypeCode(submissionSetContentType);
		submissionSet.setSubmissionTime("20170213163427");


		// Every document's submission set has the same unique ID and UUID, so those do not tell
		// documents apart.
		submissionSet.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		submissionSet.setUUID("urn:uuid:ef54abb7-f4dda-4c59-9a96-aa7f24b081c7");
		document.setSubmissionSet(submissionSet);

		ArrayList<CustomSlotClientDto> customSlots = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		// The score string is stored as the only value of the "urn:spirit:query:score" slot.
		values.add(score);
		CustomSlotClientDto customSlot = new CustomSlotClientDto();
		customSlot.setName("urn:spirit:query:score");
		customSlot.setValue(values);
		customSlots.add(customSlot);
		document.setCustomSlotMap(customSlots);


		System.out.println("DocumentMock-Document-Name: " + document.getName());

		// A fresh flag map is installed before any flag is written, so the put calls below never
		// hit a missing map.
		document.setDocumentFlags(new HashMap<String, Boolean>());

		System.out.println("DocumentMock-communityDocType-isLocalCommunityDocSet: " + communityDocType.isLocalCommunityDocSet());
		// Each of the three community flags maps to one entry, set to true only when requested:
		// local → COMMUNITY_PUBLIC, private → COMMUNITY_PRIVATE, foreign → COMMUNITY_OTHER.
		// Unrequested flags are left absent rather than set to false.
		if (communityDocType.isLocalCommunityDocSet()) {
			System.out.println("DocumentMock-addDocumentFlag COMMUNITY_PUBLIC");
			document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_PUBLIC.name(), true);
		}

		System.out.println("DocumentMock-communityDocType-isPrivateCommunityDocSet: " + communityDocType.isPrivateCommunityDocSet());
		if (communityDocType.isPrivateCommunityDocSet()) {
			System.out.println("DocumentMock-addDocumentFlag COMMUNITY_PRIVATE");
			document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_PRIVATE.name(), true);
		}

		System.out.println("DocumentMock-communityDocType-isForeignCommunityDocSet: " + communityDocType.isForeignCommunityDocSet());
		if (communityDocType.isForeignCommunityDocSet()) {
			System.out.println("DocumentMock-addDocumentFlag COMMUNITY_OTHER");
			document.getDocumentFlags().put(DocumentFlagMeaning.COMMUNITY_OTHER.name(), true);
		}


		// Delete and update permissions are the inverse of the remote flag. Remote Document1 gets
		// false for both, and local Document8 gets true for both.
		document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_DELETE.name(), !document.isFlagRemoteDocSet());
		document.getDocumentFlags().put(DocumentFlagMeaning.PERMISSION_UPDATE.name(), !document.isFlagRemoteDocSet());

		// test
		System.out.println("DocumentMock-currentDocumentFlags: ");

		// Prints which of the three community flags are present and true. An absent key returns
		// null, so the null test comes before the Boolean is unboxed.
		if (document.getDocumentFlags() != null && !document.getDocumentFlags().isEmpty()) {

			if (document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_PUBLIC.name()) != null && document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_PUBLIC.name())) {
				System.out.println("DocumentMock-DocumentFlag is set: " + DocumentFlagMeaning.COMMUNITY_PUBLIC.name());
			}

			if (document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_PRIVATE.name()) != null && document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_PRIVATE.name())) {
				System.out.println("DocumentMock-DocumentFlag is set: " + DocumentFlagMeaning.COMMUNITY_PRIVATE.name());
			}

			if (document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_OTHER.name()) != null && document.getDocumentFlags().get(DocumentFlagMeaning.COMMUNITY_OTHER.name())) {
				System.out.println("DocumentMock-DocumentFlag is set: " + DocumentFlagMeaning.COMMUNITY_OTHER.name());
			}

		} else {
			System.out.println("DocumentMock-No DocumentFlags set");
		}


		//Set EventCodes for consents

		for (int i = 0; i < randomEventCode.nextInt(4); i++) {
			// The enclosing loop condition calls randomEventCode.nextInt(4) again on every pass,
			// so the number of codes added depends on a fresh draw each time, not on one fixed
			// bound.
			IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
			// Codes are numbered by loop position, so the node representations run "1", "2", "3".
			// No value is set on them, unlike the codes added further down.
			String useCaseId = String.valueOf(i + 1);
			eventCode.setNodeRepresentation(useCaseId);
			eventCode.setSchema(new String[]{"ConsentUseCase"});
			listEventCodes.add(eventCode);
			document.setEventCode(listEventCodes);
		}

		// A second draw picks the fixed extra codes: 0 adds none, 1 and 2 add one code each, and 3
		// adds both.
		int randomValue = randomEventCode.nextInt(4);  // 0-3

		// Each branch that adds a code re-sets the document's event code list to the full
		// listEventCodes. With 0 and no loop passes, the document keeps only what addEventCode
		// gave it earlier.
		if (randomValue == 1) {
			IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
			String useCaseId = String.valueOf(124141);
			eventCode.setNodeRepresentation(useCaseId);
			eventCode.setValue(useCaseId);
			eventCode.setSchema(new String[]{"ConsentUseCase"});
			listEventCodes.add(eventCode);
			document.setEventCode(listEventCodes);

		} else if (randomValue == 2) {
			IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
			String useCaseId = String.valueOf(1241413436343L);
			eventCode.setNodeRepresentation(useCaseId);
			eventCode.setValue(useCaseId);
			eventCode.setSchema(new String[]{"ConsentUseCase"});
			listEventCodes.add(eventCode);
			document.setEventCode(listEventCodes);

		} else if (randomValue == 3) {
			IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
			String useCaseId = String.valueOf(124141);
			eventCode.setNodeRepresentation(useCaseId);
			eventCode.setValue(useCaseId);
			eventCode.setSchema(new String[]{"ConsentUseCase"});
			listEventCodes.add(eventCode);

			eventCode = new IHEClassificationClientDto();
			useCaseId = String.valueOf(1241413436343L);
			eventCode.setNodeRepresentation(useCaseId);
			eventCode.setValue(useCaseId);
			eventCode.setSchema(new String[]{"ConsentUseCase"});
			listEventCodes.add(eventCode);
			document.setEventCode(listEventCodes);
		}

		return document;
	}


	/**
	 * Returns a minimal document with a fixed name, patient ID and loader URI. It does not touch
	 * idCounter or the Random fields.
	 */
	protected DocumentClientDto createSpecificDocument() {
		DocumentClientDto document = new DocumentClientDto();

		document.setDocHandlingType(0);
		// The loader URI is set as one literal string; nothing here builds or parses it.
		document.setLoaderUri("LoaderServlet/08-04-2019.Pharmacy+Prescription.xml?Act=loadDoc&docUri=null&repUid=1.3.6.1.4.1.21367.2011.2.3.320&homeComId=&uniqueId=1.2.40.0.13.1.1.992961968.20190408121100450.32793&mimeType=text%2Fxml&selfXca=false&xdsPatId=IHEBLUE-1015%5E%5E%5E%261.3.6.1.4.1.21367.13.20.3000%26ISO&classCode=57833-6&deprecated=0&fileName=08-04-2019.Pharmacy+Prescription.xml");
		document.setPatientId("IHEBLUE-1015^^^&1.3.6.1.4.1.21367.13.20.3000&ISO");
		document.setName("Pharmacy Prescription");
		document.setDescription("");

		return document;
	}

	/**
	 * Builds a folder whose suffix comes from the same idCounter as documents, so folder and
	 * document suffixes never collide through the counter.
	 */
	protected FolderClientDto createFolder(String folderName, String folderDescription) {
		FolderClientDto folderToReturn = new FolderClientDto();
		int uniqueCounter = idCounter++;

		folderToReturn.setName(folderName);
		folderToReturn.setDescription(folderDescription);
		folderToReturn.setUniqueId("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.3323" + uniqueCounter);
		folderToReturn.setUUID("urn:uuid:152522d0-a000-4f69-955e-ecd687381fa2" + uniqueCounter);
		folderToReturn.setLogicalId("urn:uuid:152522d0-a000-4f69-955e-ecd687381fa2" + uniqueCounter);
		// This random time is overwritten by the fixed value set below, but the call still
		// advances randomCreationTime.
		folderToReturn.setLastUpdateTime(generateTime());

		IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
		typeCode.setNodeRepresentation("Allergy Treatments");
		typeCode.setValue("Allergy Treatments");

		ArrayList<IHEClassificationClientDto> classCodes = new ArrayList<>();
		classCodes.add(typeCode);

		folderToReturn.setCodeList(classCodes);

		// The fixed value is the one the folder keeps.
		folderToReturn.setLastUpdateTime("20200513163427");

		return folderToReturn;
	}

	/**
	 * Uses year "2020" for every generated timestamp.
	 */
	protected String generateTime() {
		return generateTime("2020");
	}

	// Builds a timestamp in the form yyyyMMddHHmmss with random month, day and time
	protected String generateTime(String year) {

		// Builds the 14-character form yyyyMMddHHmmss by padding each part to two digits. For
		// example, month 3, day 7, hour 14, minute 5, second 9 give "20200307140509".
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(year);

		// nextInt(12)+1 gives months 1 to 12; days use nextInt(28)+1, so the day never exceeds 28
		// and is valid in every month.
		int monthInt = randomCreationTime.nextInt(12) + 1;
		if (monthInt < 10) stringBuilder.append("0");
		stringBuilder.append(monthInt);

		int dayInt = randomCreationTime.nextInt(28) + 1;
		if (dayInt < 10) stringBuilder.append("0");
		stringBuilder.append(dayInt);

		// Hours come out as 1 to 23, and minutes and seconds as 1 to 59, so none of the three
		// parts is ever "00".
		int hoursInt = randomCreationTime.nextInt(23) + 1;
		if (hoursInt < 10) stringBuilder.append("0");
		stringBuilder.append(hoursInt);

		int minutesInt = randomCreationTime.nextInt(59) + 1;
		if (minutesInt < 10) stringBuilder.append("0");
		stringBuilder.append(minutesInt);

		int secondsInt = randomCreationTime.nextInt(59) + 1;
		if (secondsInt < 10) stringBuilder.append("0");
		stringBuilder.append(secondsInt);

		String creationTime = stringBuilder.toString();

		System.out.println("DocumentMock-generateCreationTime: " + creationTime);

		return creationTime;
	}

	/**
	 * RANDOM adds a random trailing run of the source-record entries.
	 */
	protected ArrayList<String> createSourceRecordTargetInfo() {
		return createSourceRecordTargetInfo(SourceRecordTargetInfoSettings.RANDOM);
	}

	protected ArrayList<String> createSourceRecordTargetInfo(SourceRecordTargetInfoSettings settings) {

		ArrayList<String> sourceRecordTargetInfo = new ArrayList<>();

		// ALL adds all five PID entries in order. NONE matches no branch and returns an empty
		// list.
		if (settings == SourceRecordTargetInfoSettings.ALL) {
			sourceRecordTargetInfo.add("PID-3|ID^^^Assigning authority^Identifier^Assigning facility");
			sourceRecordTargetInfo.add("PID-5|Surname^Name^^Suffix^Prefix^Degree");
			sourceRecordTargetInfo.add("PID-7|19800810");
			sourceRecordTargetInfo.add("PID-8|Gender");
			sourceRecordTargetInfo.add("PID-11|Street^^City^State^Zip^^^^Country");

		} else if (settings == SourceRecordTargetInfoSettings.RANDOM) {

			// Entries fall through from the drawn case to the end: 0 adds all five entries, 2 adds
			// the PID-7, PID-8 and PID-11 entries, and 3 adds only PID-8 and PID-11.
			int randomValue = randomSourceRecordInfo.nextInt(4);  // 0-3

			// intentional fall-through: a lower value adds more entries
			switch (randomValue) {
				case 0:
					sourceRecordTargetInfo.add("PID-3|ID^^^Assigning authority^Identifier^Assigning facility");
				case 1:
					sourceRecordTargetInfo.add("PID-5|Surname^Name^^Suffix^Prefix^Degree");
				case 2:
					sourceRecordTargetInfo.add("PID-7|19800810");
				case 3:
					sourceRecordTargetInfo.add("PID-8|Gender");
				case 4:
					sourceRecordTargetInfo.add("PID-11|Street^^City^State^Zip^^^^Country");
			}
		}

		return sourceRecordTargetInfo;
	}

	/**
	 * NONE, ALL or RANDOM, used to choose how many source-record entries
	 * createSourceRecordTargetInfo adds.
	 */
	protected enum SourceRecordTargetInfoSettings {
		NONE, ALL, RANDOM
	}

	/**
	 * Numbers the entries from 1. For 3 this gives "REF_ID|1…", "REF_ID|2…" and "REF_ID|3…", while
	 * 0 or any negative count gives an empty list.
	 */
	protected ArrayList<String> createReferenceIdList(int numberOfIds) {
		ArrayList<String> referenceIdList = new ArrayList<>();

		for (int i = 0; i < numberOfIds; i++) {
			referenceIdList.add("REF_ID|" + (i + 1) + "^^^Assigning authority^Identifier^Assigning faculty");
		}
		return referenceIdList;
	}

	/**
	 * Bundles per-document state flags for createDocument. createDocument reads workflowClosed,
	 * signed and deprecated to choose event codes, the signature child and the status.
	 */
	protected class DocumentStates {
		protected boolean workflowClosed;
		protected boolean signed;
		protected boolean encrypted;
		protected boolean deprecated;
		protected boolean attested;

		public DocumentStates() {
			workflowClosed = false;
			signed = false;
			encrypted = false;
			deprecated = false;
			attested = false;
		}

		/**
		 * Argument order is workflowClosed, signed, encrypted, deprecated, attested. For example,
		 * (false, true, false, true, false) marks a signed, deprecated document.
		 */
		public DocumentStates(boolean workflowClosed, boolean signed, boolean encrypted, boolean deprecated, boolean attested) {
			this.workflowClosed = workflowClosed;
			this.signed = signed;
			this.encrypted = encrypted;
			this.deprecated = deprecated;
			this.attested = attested;
		}

		public boolean isWorkflowClosed() {
			return workflowClosed;
		}

		public void setWorkflowClosed(boolean workflowClosed) {
			this.workflowClosed = workflowClosed;
		}

		public boolean isSigned() {
			return signed;
		}

		public void setSigned(boolean signed) {
			this.signed = signed;
		}

		public boolean isEncrypted() {
			return encrypted;
		}

		public void setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		public void setDeprecated(boolean deprecated) {
			this.deprecated = deprecated;
		}

		public boolean isAttested() {
			return attested;
		}

		public void setAttested(boolean attested) {
			this.attested = attested;
		}
	}

	/**
	 * Chooses which community flags createDocument writes into the document's flag map.
	 */
	protected class CommunityDocType {
		protected boolean localCommunityDocSet;
		protected boolean privateCommunityDocSet;
		protected boolean foreignCommunityDocSet;

		public CommunityDocType() {
			localCommunityDocSet = false;
			privateCommunityDocSet = false;
			foreignCommunityDocSet = false;
		}

		/**
		 * Argument order is local, private, foreign, which map to COMMUNITY_PUBLIC,
		 * COMMUNITY_PRIVATE and COMMUNITY_OTHER. For example, (false, true, false) sets only the
		 * private flag.
		 */
		public CommunityDocType(boolean localCommunityDocSet, boolean privateCommunityDocSet, boolean foreignCommunityDocSet) {
			this.localCommunityDocSet = localCommunityDocSet;
			this.privateCommunityDocSet = privateCommunityDocSet;
			this.foreignCommunityDocSet = foreignCommunityDocSet;
		}

		public boolean isLocalCommunityDocSet() {
			return localCommunityDocSet;
		}

		public void setLocalCommunityDocSet(boolean localCommunityDocSet) {
			this.localCommunityDocSet = localCommunityDocSet;
		}

		public boolean isPrivateCommunityDocSet() {
			return privateCommunityDocSet;
		}

		public void setPrivateCommunityDocSet(boolean privateCommunityDocSet) {
			this.privateCommunityDocSet = privateCommunityDocSet;
		}

		public boolean isForeignCommunityDocSet() {
			return foreignCommunityDocSet;
		}

		public void setForeignCommunityDocSet(boolean foreignCommunityDocSet) {
			this.foreignCommunityDocSet = foreignCommunityDocSet;
		}
	}
}
