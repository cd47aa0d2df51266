package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.clearingmanager.ClearingManagerEBPCfg;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client.EhrRS_ClearingManager;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingTypesList;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Mock server-side implementation of the clearing manager's remote service.
 * Builds canned review data and answers the duplicate, linkgroup and domain requests.
 */
public class EhrRS_ClearingManagerMockImpl extends RemoteServiceServlet implements EhrRS_ClearingManager {

	private static final COBCfg<ClearingManagerEBPCfg> cobCfgEbpCfg;

	private static final COBCfg<EhrBaseService> cobCfgBaseService;

	ArrayList<ReviewHolder> listReviewHolder = null;

	private ClearingManagerEBPCfg cfg = null;

	private int currentReviewHolderId = 1;

	private SimpleDateFormat simpleDateFormat = null;

	private ArrayList<ReviewHolder> createGenericReviews(String useCaseId, byte state, byte selectedAction, int numberOfReviews){
		ReviewHolder reviewHolder = null;
		ArrayList<CodeHolder> codeHolders = null;
		ArrayList<ReviewHolder> listReviewHolder = new ArrayList<ReviewHolder>();

		for(int i=0; i<numberOfReviews; i++){
			reviewHolder = new ReviewHolder();
			reviewHolder.setId(currentReviewHolderId++);

			try {
				reviewHolder.setCreationDate(simpleDateFormat.parse("2016-01-05 10:50:08"));
				reviewHolder.setEventDate(simpleDateFormat.parse("2016-01-05 10:50:07"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			reviewHolder.setNewPIDSegment(
					"PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~"
					+ "004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");
			reviewHolder.setOldDonorPIDSegment(
					"PID|||004.14780011659741^^^335.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "010.14785895287123^^^382.1.1.3.1&1.2.40.0.10.1.6.1.1.1.382.1.1.3.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~"
					+ "004.14793784764474^^^382.1.1.3.1&1.2.40.0.10.1.6.1.0.1.990.1.1.7.1&ISO~"
					+ "111101079^^^&1.2.40.0.10.1.4.3.1&ISO||noemed^karl^^^^^L||19650425|M|||KlosterneuburgerStra\u00ef\u00bf\u00bde 97^^Graz,17.Bez.:Puntigam^^4183^AT^H|||||||||||||||AT^^HL70171|||||||20161121084217.101+0100");

			reviewHolder.setOrganization("1.2.40.0.10.1.6.1.0.1.0.2.1.7.1");

			reviewHolder.setStlContextID("ID:EB3.mock-host.example_85d9ca5c0a0a64175582276f9724fdc7");
			reviewHolder.setStlMessageID("ID:EB3.mock-host.example_85d9ca5c0a0a64175582276f9724fdc7");

			reviewHolder.setUseCaseID(useCaseId);
			reviewHolder.setState(state);
			reviewHolder.setSelectedAction(selectedAction);
			reviewHolder.setNotes("Lorem ipsum dolor sit amet, consectetur");
			reviewHolder.setCodes(codeHolders);

			listReviewHolder.add(reviewHolder);
		}


		return listReviewHolder;
	}


	@Override
	public DuplicateOriginRsp getDuplicateOrigins(DuplicateOriginRq rq) throws EhrException {
		// Requests and responses are written to standard output, using each object's own toString.
		System.out.println("getDuplicateOrigins");
		System.out.println("Request:");
		System.out.println(rq);


		DuplicateOriginRsp response = new DuplicateOriginRsp();

		EhrPatientClientDto patient = rq.getPatient();
		// a patient named "result no" yields an empty response
		if (patient != null){
			String familyName = rq.getPatient().getFamilyName();
			String givenName = rq.getPatient().getGivenName();
			// Both names must be non-null, and the match ignores case, so "No"/"RESULT" also
			// qualifies. The early return happens before either patient list is set and before the
			// response is logged.
			if (familyName != null && familyName.toLowerCase().equals("no")
					&& givenName != null && givenName.toLowerCase().equals("result")) {
				return response;
			}
		}

		// query response for local patient
		DblMngQueryRsp queryResponseLocalPatient = new DblMngQueryRsp();

		// list of patients
		ArrayList<EhrPatientClientDto> localPatients = new ArrayList<>();

		localPatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "Petra", "Topf", "BirthTopf", "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// These entries share their first, fourth, eighth and ninth arguments but differ in names,
		// timestamps and birthdates. Some also leave the third and seventh arguments null.
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hubertus", "EisenOne", "BirthEisenOne", "M", "20202", "2017-01-11 03:46:35", "19670102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Habertus", "EisenTwo", "BirthEisenTwo", "M", "20202", "2017-01-12 03:46:25", "19560102"));
		localPatients.add(createPatient("29349219", null, null, "12849483948", "Hebertus", "EisenThree", null, "M", "20202", "2017-01-13 03:26:35", "19760102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenFour", null, "M", "20202", "2017-01-14 03:12:35", "19360102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenFive", "BirthEisenFive", "M", "20202", "2017-01-15 04:46:35", "19460102"));
		localPatients.add(createPatient("29349219", null, null, "12849483948", "Hebertus", "EisenSix", null, "M", "20202", "2017-01-16 13:36:15", "19620102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenSeven", null, "M", "20202", "2017-01-17 17:16:25", "19860102"));
		localPatients.add(createPatient("29349219", null, "8484190357", "12849483948", "Hebertus", "EisenEight", "BirthEisenEight", "M", "20202", "2017-01-18 01:45:22", "19550102"));

		// null patient
		localPatients.add(createPatient(null, null, null, null, null, null, null, null, null, null, null));

		// patients with malformed birthdates
		localPatients.add(createPatient("324636235", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "AnotherBad", "TimeFormat", null, "W", "1221", "2017-01-15 01:42:35", "197602110000"));
		localPatients.add(createPatient("6645635", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "AnotherBaddy", "TimeFormat", null, "M", "4343", "2017-02-15 01:42:35", "198105160000"));
		localPatients.add(createPatient("574563453", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "Unknown", "TimeFormat", null, "W", "5466", "2017-01-15 01:42:35", "197602110"));

		queryResponseLocalPatient.setResponseData(localPatients);

		// add patient to response
		response.setLocalPatientRsp(queryResponseLocalPatient);


		// query response
		DblMngQueryRsp queryResponseRemotePatient = new DblMngQueryRsp();

		// list of patients
		ArrayList<EhrPatientClientDto> remotePatients = new ArrayList<EhrPatientClientDto>();

		remotePatients.add(createPatient("3589302", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210280", "13345668910", "Rudi", "ratte", null, "M", "1219", "2017-06-11 01:46:35", "19800211"));

		queryResponseRemotePatient.setResponseData(remotePatients);

		// add remote patient to response
		response.setRemotePatientRsp(queryResponseRemotePatient);
		System.out.println("Response:");
		System.out.println(response);

		return response;
	}

	@Override
	public DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq) throws EhrException {
		System.out.println("getDuplicatesAndLinkgroup");
		System.out.println("Request:");
		System.out.println(rq);

		DuplicatesAndLinkgroupRsp response = new DuplicatesAndLinkgroupRsp();

		// ACTIVE DUPLICATE QUERY RESPONSE
		DblMngQueryRsp activeDuplicates = new DblMngQueryRsp();

		// list of duplicate patients
		ArrayList<EhrPatientClientDto> listActiveDuplicatePatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		EhrPatientClientDto patient2 = createPatient(null, null, null, null, null, null, null, null, null, null, null);
		listActiveDuplicatePatients.add(patient2);
		listActiveDuplicatePatients.add(createPatient("29349219", null, null, "12849483950", "ActiveDuplicate", "Three", null, "M", "20102", "2016-01-11 10:46:35", "19780102"));

		listActiveDuplicatePatients.add(createPatient("119504", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210284", "12345678910", "Petra", "Topf", "BirthTopf", "F", "3500", "2017-01-11 01:46:35", "19840221"));
		listActiveDuplicatePatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283224544", "12345678910", "Petra", "Tropf", "BirthTropf", "F", "3500", "2017-01-12 01:46:35", "19850221"));

		// patients with malformed birthdates
		listActiveDuplicatePatients.add(createPatient("11346834", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "1453160581", "12345678910", "Bad", "TimeFormat", null, "M", "2500", "2017-05-15 01:46:35", "198105160000"));
		// This birthdate has 11 digits (19810516000). It sits between the 12-digit and 9-digit
		// cases.
		listActiveDuplicatePatients.add(createPatient("45546324", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "1453160581", "12345678910", "Unknown", "TimeFormat", null, "M", "2500", "2017-05-15 01:46:35", "19810516000"));
		listActiveDuplicatePatients.add(createPatient("34636345", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "4215110276", "12345678910", "BaddyBuddy", "TimeFormat", null, "M", "4343", "2017-02-15 01:42:35", "197602110"));

		// set query response data
		activeDuplicates.setResponseData(listActiveDuplicatePatients);

		// ENDING ACTIVE DUPLICATE QUERY RESPONSE



		// TERMINATED DUPLICATE QUERY RESPONSE
		DblMngQueryRsp terminatedDuplicates = new DblMngQueryRsp();

		// list of terminated duplicates
		ArrayList<EhrPatientClientDto> listTerminatedDuplicatePatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		EhrPatientClientDto patient4 = createPatient("639857", "1.2.40.0.10.1.6.1.1.1.347.1.1.3.1", "2283210284", "12345678910", "petra", "Topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221");
		listTerminatedDuplicatePatients.add(patient4);

		// set query response data
		terminatedDuplicates.setResponseData(listTerminatedDuplicatePatients);

		// END TERMINATED DUPLICATE QUERY RESPONSE


		// LINKGROUP QUERY RESPONSE
		DblMngQueryRsp linkgroup = new DblMngQueryRsp();
		// list of linkgroup
		ArrayList<EhrPatientClientDto> listLinkgroupPatients = new ArrayList<EhrPatientClientDto>();

		// use the lists
		listLinkgroupPatients.add(createPatient("583758", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "petra", "topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// The linkgroup entries repeat the same values in different letter case, such as petra,
		// PeTra and PETRA. This exercises case-insensitive grouping on the client.
		listLinkgroupPatients.add(createPatient("0020523127", "1.2.40.0.10.1.6.1.1.1.382.1.1.3.1", "2283210284", "12345678910", "PeTra", "ToPf", "BirthToPf", "F", "3500", "2017-01-11 01:46:35", "19840221"));

		listLinkgroupPatients.add(createPatient("119504", "1.2.40.0.10.1.6.1.1.1.326.1.1.3.1", "2283210284", "12345678910", "Petra", "topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		listLinkgroupPatients.add(createPatient("0100405180", "1.2.40.0.10.1.6.1.1.1.334.1.1.3.1", "2283210284", "12345678910", "PETRA", "Topf", null, "F", "3500", "2017-01-11 01:46:35", "19840221"));
		// The first argument matches the previous entry, but the second argument differs. A pair
		// with one identifier under two different second values is therefore present.
		listLinkgroupPatients.add(createPatient("0100405180", "1.2.40.0.10.1.6.1.1.1.379.1.1.3.1", "2283210284", "12345678910", "PETRA", "TOPF", "BIRTHTOPF", "F", "3500", "2017-01-11 01:46:35", "19840221"));

		/* Add query response data to linkgroup */
		linkgroup.setResponseData(listLinkgroupPatients);

		// END LINKGROUP QUERY RESPONSE

		//DuplicateStatus may be null in Request Object!

		if(rq.getDuplicateStatus() == null){
			response.setActiveDuplicates(activeDuplicates);
			response.setTerminatedDuplicates(terminatedDuplicates);
			response.setLinkgroup(linkgroup);

		} else if(rq.getDuplicateStatus().equals(RoleStatusNormal.ACTIVE.toString())){
			response.setActiveDuplicates(activeDuplicates);
			response.setLinkgroup(linkgroup);

		} else {
			response.setTerminatedDuplicates(terminatedDuplicates);
			response.setLinkgroup(linkgroup);
		}

		System.out.println("Response");
		System.out.println(response);

		// return response
		return response;
	}

	@Override
	public GetDomainsRsp getDomains(GetDomainsRq rq) throws EhrException {
		System.out.println("getDomains");
		System.out.println("Request:");
		System.out.println(rq);

		GetDomainsRsp rsp = new GetDomainsRsp();


		//COB holder
		try{
			//CS-object
			SUSICfgAccess access = new SUSICfgAccess("SpiritClearingManager");
			//get EhrBaseService just for accessing the EBP
			EhrBaseService ehrBaseService = cobCfgBaseService.value(access.cs());
			// get the EBP itself
			this.cfg = cobCfgEbpCfg.value(ehrBaseService);
		}catch(CodeSystemException e2){
			e2.printStackTrace();
		}

		// The regional domain is read outside the try blocks. An exception here propagates to the
		// caller instead of being printed.
		Domain regionalDomain = cfg.getEhrDomains().getRegionalDomain().reCreate();
		rsp.setRegionalDomain(regionalDomain);

		ArrayList<Domain> domains = new ArrayList<Domain>();
		try{
			// An exception while reading the search domains is only printed. The response then
			// holds whatever domains were copied before the failure, which may be none.
			Domains doms = cfg.getSearchDomains();
			for(Domain dom: doms.list()){
				domains.add(dom.reCreate());
			}

		}catch(Exception e ){
			e.printStackTrace();
		}

		// The clearing types list goes into the response through createClone rather than as the
		// configured instance.
		ClearingTypesList clearingTypesList = cfg.getClearingTypesList().createClone();

		rsp.setClearingTypesList(clearingTypesList);

		// add domains to response
		rsp.setDomains(domains);
		// The same list instance backs both domains and allowed domains, so a later change to one
		// shows in the other.
		rsp.setAllowedDomains(domains);

		System.out.println("Resonse:");
		System.out.println(rsp);

		return rsp;
	}

}
