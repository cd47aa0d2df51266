package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client.EhrRS_XdsViewerModule;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Answers the same calls from the in-memory DocumentMock. It extends the plain
 * RemoteServiceServlet, so no EHR session or plugin is involved.
 */
public class EhrRS_XdsViewerModuleMockImpl extends RemoteServiceServlet implements EhrRS_XdsViewerModule {

	/**
	 * This field is static, so every servlet instance and every request share one data set. A
	 * delete or re-init done by one caller is seen by all the others.
	 */
	static DocumentMock documentMock = new DocumentMock();

	private static final long serialVersionUID = 5078236814346567931L;

	@Override
	public XdsViewerModuleQueryPatientContentRsp queryPatientContent(XdsViewerModuleQueryPatientContentRq request) throws EhrException {
		System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent");

		System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-Patient ids from request:");
		if (request != null && request.getXdsPatientIds() != null) {
			for (String currentPatientId : request.getXdsPatientIds()) {
				System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-PatientId: " + currentPatientId);
			}
		}

		try {
			// Every reply is delayed by two seconds. An interrupt only ends the delay early, and
			// the call still answers.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Now return the data
		HashMap<String, PatientContentClientDto> patientContents = new HashMap<String, PatientContentClientDto>();

		if (request != null && request.getXdsPatientIds() != null && !request.getXdsPatientIds().isEmpty()) {
			// First check if the special DocumentMock data refresh has to be done
			if (request.getXdsPatientIds().size() == 1 && request.getXdsPatientIds().get(0).equals("initDocumentMockData")) {
				// The data is reset only when the single id is exactly "initDocumentMockData", and
				// the reply is then an empty map. If other ids come with it, the marker is queried
				// like a normal patient id.
				System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-Re-Init the DocumentMock");
				documentMock.initData();
				return new XdsViewerModuleQueryPatientContentRsp(patientContents);
			}
			// Now do the normal query
			LinkedHashSet<String> filteredPatientIds = new LinkedHashSet<String>();
			// The set drops repeated ids and keeps the order in which they were first seen. For
			// example, ["a", "b", "a"] queries "a" and then "b".
			filteredPatientIds.addAll(request.getXdsPatientIds());
			patientContents.putAll(getPatientContent(filteredPatientIds, request.getXdsConsumer()));
		}

		XdsViewerModuleQueryPatientContentRsp response = new XdsViewerModuleQueryPatientContentRsp(patientContents);
		System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-Map-Entries from response:");
		for (Map.Entry<String, PatientContentClientDto> currentEntry : response.getPatientContents().entrySet()) {
			System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-Entry: " + currentEntry.getKey());
		}
		return response;
	}

	/**
	 * Result keys are the ids exactly as passed in, not the parsed patient ids. A null or empty id
	 * gets no entry. Documents and folders are set only when the mock has some; they are put into
	 * new lists, not the mock's own.
	 */
	protected HashMap<String, PatientContentClientDto> getPatientContent(Collection<String> patientIdsToQuery, String xdsConsumer) {
		HashMap<String, PatientContentClientDto> patientContents = new HashMap<String, PatientContentClientDto>();
		if (patientIdsToQuery != null && !patientIdsToQuery.isEmpty()) {
			// Create the return map out of the given patient id list
			for (String currentPatientId : patientIdsToQuery) {
				PatientContentClientDto patientContent = new PatientContentClientDto();
				ArrayList<DocumentClientDto> documentsToReturn = new ArrayList<DocumentClientDto>();
				ArrayList<FolderClientDto> foldersToReturn = new ArrayList<FolderClientDto>();

				EhrPIDClientDto pid = parseSourcePatientId(currentPatientId);
				System.out.println("EhrRS_XdsViewerModuleMockImpl-getPatientContent-pid: " + pid);
				if (pid != null) {
					// Only the bare patient id is used for the lookup, so "123" and "123^^^&X"
					// return the same documents and folders.
					List<DocumentClientDto> documents = documentMock.getDocumentsOfPatient(pid.getPatientID());
					List<FolderClientDto> folders = documentMock.getFoldersOfPatient(pid.getPatientID());
					if (documents != null && !documents.isEmpty()) {
						documentsToReturn.addAll(documents);
						patientContent.setDocuments(documentsToReturn);
					}
					if (folders != null && !folders.isEmpty()) {
						foldersToReturn.addAll(folders);
						patientContent.setFolders(foldersToReturn);
					}
					patientContents.put(currentPatientId, patientContent);
				}
			}
		}
		return patientContents;
	}

	/**
	 * Null or empty input returns null. "123" gives patient id "123" with no domain.
	 * "123^^^&1.2.3" gives domain "1.2.3" with no type. "123^^^&1.2.3&ISO" also sets the type to
	 * "ISO". The type is set only when there are exactly three parts separated by "&".
	 */
	protected EhrPIDClientDto parseSourcePatientId(String sourcePatientId) {
		if (sourcePatientId != null && !sourcePatientId.isEmpty()) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			// The following possubilities are given here:
			// 1) 'patientId'
			// 2) 'patientId^^^&domainId'
			// 3) 'patientId^^^&domainId&domainIdType'

			// First split by the ampersand, which should lead to a length of 2 (1*PID/2*DomainId)
			// or 3 (1*PID/2*DomainId/3*DomainIdType)

			// It can bve that the given id contains the '^' parts. But in some cases this is already removed (here in the mock)
			// so it must be checked if the ^ is still included in the given string
			String patientId = null;
			String domainId = null;
			String domainType = null;
			if (sourcePatientId.matches(".*\\^\\^\\^&.*") || sourcePatientId.matches(".*\\^\\^\\^&.*&.*")) {
				String[] split = sourcePatientId.split("&");
				String tempPatientId = split[0];
				// The patient id is the text before the first "^^^" in the part that comes before
				// the first "&".
				patientId = tempPatientId.substring(0, tempPatientId.indexOf("^^^"));
				domainId = split.length > 1 ? split[1] : "";
				if (split.length == 3) {
					domainType = split[2];
				}
			} else {
				patientId = sourcePatientId;
			}
			pid.setPatientID(patientId);
			if (domainId != null) {
				EhrDomainClientDto domain = new EhrDomainClientDto();
				domain.setAuthUniversalID(domainId);
				domain.setAuthUniversalIDType(domainType);
				pid.setDomain(domain);
			}
			return pid;
		} else {
			return null;
		}
	}

	/**
	 * Works like getPatientContent, but the map is keyed by PID objects and each content carries
	 * its PID. Duplicates are removed first by the patient-id-plus-domain rule of
	 * createUniquePidList.
	 */
	protected HashMap<EhrPIDClientDto, PatientContentClientDto> getPatientContentWithPids(List<EhrPIDClientDto> pidsToQuery, String xdsConsumer) {
		HashMap<EhrPIDClientDto, PatientContentClientDto> patientContents = new HashMap<EhrPIDClientDto, PatientContentClientDto>();
		if (pidsToQuery != null && !pidsToQuery.isEmpty()) {
			// First create a list with all unique patient ids
			ArrayList<EhrPIDClientDto> pids = createUniquePidList(pidsToQuery);
			System.out.println("EhrRS_XdsViewerModuleMockImpl-queryPatientContent-pids.size: " + pids.size());
			if (pids != null && !pids.isEmpty()) {
				for (EhrPIDClientDto currentPid : pids) {
					PatientContentClientDto patientContent = new PatientContentClientDto();
					ArrayList<DocumentClientDto> documentsToReturn = new ArrayList<DocumentClientDto>();
					ArrayList<FolderClientDto> foldersToReturn = new ArrayList<FolderClientDto>();
					patientContent.setPid(currentPid);

					List<DocumentClientDto> documents = documentMock.getDocumentsOfPatient(currentPid.getPatientID());
					List<FolderClientDto> folders = documentMock.getFoldersOfPatient(currentPid.getPatientID());
					if (documents != null && !documents.isEmpty()) {
						documentsToReturn.addAll(documents);
						patientContent.setDocuments(documentsToReturn);
					}
					if (folders != null && !folders.isEmpty()) {
						foldersToReturn.addAll(folders);
						patientContent.setFolders(foldersToReturn);
					}
					patientContents.put(currentPid, patientContent);
				}
			}
		}
		return patientContents;
	}

	// Here it will be compared if a PID is equal if both the patientIds and also the domain are exactly the same.
	// First they will be compared using the PidClientDto.equalDto-method, which does not compare the domain.
	// Second the domain will be compared using the DomainClientDto.equalDto-method.
	// So only if both methods return true, then both PIDs are taraded as equal.
	protected static ArrayList<EhrPIDClientDto> createUniquePidList(List<EhrPIDClientDto> pids) {
		System.out.println("createUniquePidList");
		// Algorithm:
		// 1) Create an empty list
		// 2) Iterate over each given pid.
		//     2.1) For each pid iterate over every pid in the created list.
		//          2.1.1) Compare them
		//          2.1.2) If the same -> set adding-flag to false
		//     2.2) If flag is still true, add given pid to list.
		ArrayList<EhrPIDClientDto> uniquePidList = new ArrayList<EhrPIDClientDto>();
		// The first of each set of duplicates is kept, and the input order is preserved. Each pid
		// is checked against every pid already kept, so the cost grows with the square of the list
		// size. For example, [A/d1, A/d1, A/d2, A/no domain] gives [A/d1, A/d2, A/no domain]. Null
		// or empty input gives an empty list, never null.
		if (pids != null && !pids.isEmpty()) {
			// Now let's iterate over all pids to add them
			for (EhrPIDClientDto currentPidToAdd : pids) {
				boolean uniquePidToAdd = true;
				// Now iterate over the already added pids
				for (EhrPIDClientDto currentPidToCheck : uniquePidList) {
					// First compare only the patientId
					boolean equalPid = currentPidToAdd.equalsDto(currentPidToCheck);
					if (!equalPid) {
						continue;
					}

					// Now compare the domain, but only if equalPid is still true
					boolean equalDomain = false;
					// Two missing domains count as equal. One missing and one present never do.
					if (currentPidToAdd.getDomain() == null && currentPidToCheck.getDomain() == null) {
						equalDomain = true;
					} else if (currentPidToAdd.getDomain() != null && currentPidToCheck.getDomain() != null) {
						equalDomain = currentPidToCheck.getDomain().equalsDto(currentPidToAdd.getDomain());
					} else {
						// If one of both has a null domain, file the domains are not equal
						equalDomain = false;
					}


					if (equalPid && equalDomain) {
						// If the pids and domains are the same, don't add the given pid
						uniquePidToAdd = false;
						break; // Here to stop the search for existing pids in the list, because it is clear that the pid should
						// not be added to the list.
					}
				}

				if (uniquePidToAdd) {
					// If after comparing all pids in the list uniquePidToAdd is still true,
					// add the current pid to the list.
					uniquePidList.add(currentPidToAdd);
				}
			}
		}
		return uniquePidList;
	}

	@Override
	public XdsViewerModuleRetrieveDocumentRsp retrieveDocument(XdsViewerModuleRetrieveDocumentRq request) throws EhrException {
		System.out.println("EhrRS_XdsViewerModuleMockImpl-retrieveDocument-Request: " + request);

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		XdsViewerModuleRetrieveDocumentRsp response = null;
		// The body is a text naming the document, encoded with the platform default charset.
		// Without a document, the response is empty.
		if (request.getDocument() != null) {
			String stringToReturn = "Retrieved from Mock for document '" + request.getDocument().getName() + "'";
			response = new XdsViewerModuleRetrieveDocumentRsp(stringToReturn.getBytes());
		} else {
			response = new XdsViewerModuleRetrieveDocumentRsp();
		}

		return response;
	}

	@Override
	public XdsViewerModuleDeleteDocumentRsp deleteDocument(XdsViewerModuleDeleteDocumentRq request) throws EhrException {
		System.out.println("EhrRS_XdsViewerModuleMockImpl-deleteDocument-Request: " + request);

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A null request or document is ignored. The same empty response is returned whether or
		// not anything was deleted.
		if (request != null && request.getDocument() != null) {
			documentMock.deleteDocument(request.getDocument());
		}

		XdsViewerModuleDeleteDocumentRsp response = new XdsViewerModuleDeleteDocumentRsp();
		return response;
	}

}
