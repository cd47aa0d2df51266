package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.dblmng.data.DblMng1PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngDetailRsp;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportMetadata;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's doublet management (002's DoubletSearch, DoubletManagementView, PatientAdministrationView,
 * PatientUpdateView) through EhrRS_DblMng at EllaLin's module base, for a user of the web app's log-in: the potential
 * duplicates the HL7 v3 PIX/PDQ stand-in learnt from its feeds (a local and a remote pair) through the duplicate
 * management plugin, a duplicate undeclared as its status change, its pair's report made, listed and deleted by the
 * reporting plugin, two patients linked by the ADT source plugin's merge and unlinked again.
 */
class EhrRS_DblMngImplTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		web = EhrRS_PixImplTest.webAppWithMpi(cfg, List.of(patient("H-61", "1.2.3.4.1", "Muster", "Max", "19700101", "M"),
				patient("H-62", "1.2.3.4.1", "Muster", "Max", "19700101", "M"), patient("H-63", "1.2.3.4.1", "Huber", "Anna", "19800202", "F"),
				patient("W-69", "1.2.3.5.1", "Huber", "Anna", "19800202", "F")));
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static EhrPatientClientDto patient(String id, String oid, String family, String given, String birth, String sex) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.addPid(EhrRS_PixImplTest.pid(id, oid));
		patient.setFamilyName(family);
		patient.setGivenName(given);
		patient.setBirthdate(birth);
		patient.setSex(sex);
		return patient;
	}

	private static EhrPatientClientDto local(EhrPatientClientDto patient) {
		patient.getPid().get(0).setFlagPI();
		patient.getPid().get(0).setFlagLocalPI();
		return patient;
	}

	private static List<String> ids(List<EhrPatientClientDto> patients) {
		return patients.stream().map(p -> p.getPid().get(0).getPatientID()).sorted().collect(Collectors.toList());
	}

	/** The potential duplicates of the screen's search (a family name) and mode. */
	private static List<EhrPatientClientDto> duplicates(HttpClient user, String family, DblMngQueryMode mode) throws Exception {
		DblMngQueryRq rq = new DblMngQueryRq();
		rq.setRequestData(new EhrPatientClientDto());
		rq.getRequestData().setFamilyName(family);
		rq.setPotentialDuplicateType(mode);
		return ((DblMngQueryRsp) web.call(user, EhrRS_DblMng.class, "queryPotentialDuplicatePatients", rq)).getResponseData();
	}

	private static DblMngDetailRsp.Detail detail(HttpClient user, EhrPatientClientDto patient) throws Exception {
		DblMngRq rq = new DblMngRq();
		rq.setPatFilter(patient);
		return ((DblMngDetailRsp) web.call(user, EhrRS_DblMng.class, "queryDetail", rq)).getResponseData();
	}

	private static EhrPatientClientDto find(List<EhrPatientClientDto> patients, String id) {
		return patients.stream().filter(p -> p.getPid().get(0).getPatientID().equals(id)).findFirst().get();
	}

	@Test
	void theDoubletScreensFindUndeclareAndLinkTheDuplicatesOfTwoPatients() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");

		List<EhrPatientClientDto> local = duplicates(user, "Muster", DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT);
		assertEquals(List.of("H-61", "H-62"), ids(local));
		List<EhrPatientClientDto> remote = duplicates(user, "Huber", DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT);
		assertEquals(List.of("H-63", "W-69"), ids(remote));
		EhrPatientClientDto max = find(local, "H-61");
		assertEquals(List.of("H-62"), ids(detail(user, max).getDuplicatePatients()));
		assertEquals(List.of(), ids(detail(user, max).getDclDifferentPatients()));

		// Anna's doublet is no duplicate: declared different (the patients as the portal's patient search gives them: their
		// ids of the local domain flagged local)
		EhrPatientClientDto anna = local(patient("H-63", "1.2.3.4.1", "Huber", "Anna", "19800202", "F"));
		assertEquals(List.of("W-69"), ids(detail(user, anna).getDuplicatePatients()));
		DblMng1PatAdministrationRq undeclare = new DblMng1PatAdministrationRq();
		undeclare.setSelectedPatient(anna);
		web.call(user, EhrRS_DblMng.class, "undeclareDuplicate", undeclare);
		assertEquals(List.of(), ids(detail(user, anna).getDuplicatePatients()));
		assertEquals(List.of("W-69"), ids(detail(user, anna).getDclDifferentPatients()));

		// the doublet report of Anna's pair (a PDF of the reporting plugin), in the session's report list until deleted
		DblMngRq filter = new DblMngRq();
		filter.setPatFilter(new EhrPatientClientDto());
		filter.getPatFilter().setFamilyName("Huber");
		filter.setDublTimeFrom(new Date(System.currentTimeMillis() - 86400000L));
		filter.setDublTimeTo(new Date(System.currentTimeMillis() + 86400000L));
		String loaderUri = ((ReportRsp) web.call(user, EhrRS_DblMng.class, "createPairReportAsynchronous", filter)).getLoaderUri();
		try (PDDocument pdf = PDDocument.load(user.send(HttpRequest.newBuilder(URI.create(web.url("/EllaLin/EllaLin/" + loaderUri))).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body())) {
			String report = new PDFTextStripper().getText(pdf);
			assertTrue(report.contains("Potential duplicate pairs") && report.contains("H-63") && report.contains("W-69") && report.contains("terminated"), report);
		}
		List<ReportMetadata> reports = ((ReportListRsp) web.call(user, EhrRS_DblMng.class, "listReport", new ReportListRq())).getListReportMetadata();
		assertEquals(1, reports.size());
		ReportDeleteRq delete = new ReportDeleteRq();
		delete.setReportIds(new ArrayList<String>(List.of(reports.get(0).getId())));
		assertEquals(0, ((ReportListRsp) web.call(user, EhrRS_DblMng.class, "deleteReport", delete)).getListReportMetadata().size());

		// Max's two records linked: one link group
		DblMng2PatAdministrationRq link = new DblMng2PatAdministrationRq();
		link.setSelectedPatient(local(patient("H-61", "1.2.3.4.1", "Muster", "Max", "19700101", "M")));
		link.setOtherPatient(local(patient("H-62", "1.2.3.4.1", "Muster", "Max", "19700101", "M")));
		web.call(user, EhrRS_DblMng.class, "move", link);
		DblMngQueryRq linked = new DblMngQueryRq();
		linked.setRequestData(patient("H-61", "1.2.3.4.1", null, null, null, null));
		List<EhrPatientClientDto> group = ((DblMngQueryRsp) web.call(user, EhrRS_DblMng.class, "queryLinkedOfPatient", linked)).getResponseData();
		assertTrue(group.stream().flatMap(p -> p.getPid().stream()).map(EhrPIDClientDto::getPatientID).toList().containsAll(List.of("H-61", "H-62")), group.toString());
		// and Max's second record unlinked again (the patient update's unlink)
		DblMng1PatAdministrationRq unlink = new DblMng1PatAdministrationRq();
		unlink.setSelectedPatient(local(patient("H-62", "1.2.3.4.1", "Muster", "Max", "19700101", "M")));
		web.call(user, EhrRS_DblMng.class, "unlink", unlink);
		group = ((DblMngQueryRsp) web.call(user, EhrRS_DblMng.class, "queryLinkedOfPatient", linked)).getResponseData();
		assertEquals(List.of("H-61"), group.stream().flatMap(p -> p.getPid().stream()).map(EhrPIDClientDto::getPatientID).toList());

		// a link of a patient without local id is refused by the ADT source plugin
		link.setOtherPatient(find(remote, "W-69"));
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_DblMng.class, "move", link));
	}
}
