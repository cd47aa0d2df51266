package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperV3;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pix;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.URL;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's PIX query (002's PatientDetailView.pixQuery) through EhrRS_Pix at EllaLin's module base, for a user
 * of the web app's log-in: the session's PIX consumer plugin asks the HL7 v3 PIX/PDQ stand-in (the shipped PixV3Client
 * pointed at it) for the ids of two patients fed with their local and XDS ids.
 */
class EhrRS_PixImplTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		web = webAppWithMpi(cfg, List.of(patient(pid("H-51", "1.2.3.4.1"), pid("X-51", "1.2.3.4.2")), patient(pid("H-52", "1.2.3.4.1"), pid("X-52", "1.2.3.4.2"))));
	}

	/** The web app with the HL7 v3 PIX/PDQ stand-in on a free port in place of the shipped one, fed with the patients. */
	static WebAppTestServer webAppWithMpi(EhrBaseTestCfg cfg, List<EhrPatientClientDto> patients) throws Exception {
		V3ManagerStandIn mpi = new V3ManagerStandIn(0);
		cfg.standIn(mpi, "http://localhost:8095/pixpdq", mpi.url());
		WebAppTestServer web = cfg.webApp();
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(mpi.url()));
		for (EhrPatientClientDto patient : patients)
			feed.recordAddedSend(feed.recordAddedParse(EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(patient, false), null, null, null));
		return web;
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	static EhrPIDClientDto pid(String id, String oid) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		if (oid != null) {
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(oid);
			domain.setAuthUniversalIDType("ISO");
			pid.setDomain(domain);
		}
		return pid;
	}

	private static EhrPatientClientDto patient(EhrPIDClientDto... pids) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		for (EhrPIDClientDto pid : pids)
			patient.addPid(pid);
		patient.setFamilyName("Pix");
		patient.setGivenName(pids[0].getPatientID());
		return patient;
	}

	private static TreeSet<String> ids(Object rsp) {
		TreeSet<String> ids = new TreeSet<String>();
		((EhrPatIdRsp) rsp).getResponseData().forEach(p -> ids.add(p.getPatientID() + "@" + p.getDomain().getAuthUniversalID()));
		return ids;
	}

	@Test
	void thePortalsPixQueryAnswersTheXdsIdsOfTwoPatients() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		ArrayList<EhrPIDClientDto> one = new ArrayList<EhrPIDClientDto>(List.of(pid("H-51", "1.2.3.4.1")));
		ArrayList<EhrPIDClientDto> two = new ArrayList<EhrPIDClientDto>(List.of(pid("H-52", "1.2.3.4.1")));

		assertEquals(new TreeSet<String>(List.of("H-51@1.2.3.4.1", "X-51@1.2.3.4.2")), ids(web.call(user, EhrRS_Pix.class, "queryPatientIds", new EhrPatIdReq(one))));
		assertEquals(new TreeSet<String>(List.of("H-52@1.2.3.4.1", "X-52@1.2.3.4.2")), ids(web.call(user, EhrRS_Pix.class, "queryPatientIds", new EhrPatIdReq(two))));
		// an id without domain is refused
		ArrayList<EhrPIDClientDto> noDomain = new ArrayList<EhrPIDClientDto>(List.of(pid("H-51", null)));
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_Pix.class, "queryPatientIds", new EhrPatIdReq(noDomain)));
	}
}
