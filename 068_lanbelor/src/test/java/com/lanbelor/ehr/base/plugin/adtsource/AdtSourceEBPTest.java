/*
 * Starts the web app once for the class from EhrBaseTestCfg, with a V3ManagerStandIn object
 * registered for the configured PIX/PDQ endpoint. The tests then drive the ADT source RPC service
 * as a logged-in user. They create local ids with createLocalPID, send patients through
 * insertPatient or mergePatient, and check both the RPC response and the HL7 v3 messages the
 * object recorded. The recorded list is shared by both tests and not cleared in this class, so
 * each count filters by message type: PRPA_IN201301UV02 for inserts and PRPA_IN201304UV02 for
 * merges.
 */
package com.lanbelor.ehr.base.plugin.adtsource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ADT source plugin as the web app runs it (configured by the shipped AdtSourceEBP element of cs/EhrBase.xml),
 * called through its RPC service by a user of the web app's own log-in: the patients it inserts get a new local id, are
 * fed to the HL7 v3 PIX/PDQ stand-in and found there again by the PDQ consumer; an id without domain is refused.
 */
class AdtSourceEBPTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static V3ManagerStandIn pixpdq;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		pixpdq = new V3ManagerStandIn();
		// Registers the v3 object for the configured endpoint before webApp() builds the web app
		// from cfg.
		cfg.standIn(pixpdq, "http://localhost:8095/pixpdq", pixpdq.url());
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closing cfg is the only teardown in this class.
		cfg.close();
	}

	@Test
	void insertedPatientsGetALocalIdAndAreFedToThePixManager() throws Exception {
		// Every RPC call below passes this client, which carries the session of a user logged in
		// with the Doctor role.
		HttpClient user = WebAppLogIn.client(web, "MaxMuster", "Max Muster", "Doctor");
		// Each row holds the family name, the given name and the sex.
		for (String[] name : new String[][] { { "Muster", "Max", "M" }, { "Huber", "Anna", "F" } }) {
			EhrPatientClientDto patient = new EhrPatientClientDto();
			patient.setFamilyName(name[0]);
			patient.setGivenName(name[1]);
			patient.setSex(name[2]);
			patient.setBirthdate("19700101");
			EhrPatIdRsp pid = (EhrPatIdRsp) web.call(user, EhrRS_AdtSource.class, "createLocalPID");
			// The new ArrayList separates the patient's id list from the list held by the
			// response.
			patient.setPid(new ArrayList<>(pid.getResponseData()));

			EhrPatientRsp rsp = (EhrPatientRsp) web.call(user, EhrRS_AdtSource.class, "insertPatient", new EhrPatientRq(patient));

			assertEquals(1, rsp.getResponseData().size());
			EhrPatientClientDto found = rsp.getResponseData().get(0);
			assertEquals(name[0], found.getFamilyName());
			// Local ids are expected to begin with "H"; the actual id is given as the failure
			// message.
			assertTrue(found.getLocalPIPID().getPatientID().startsWith("H"), found.getLocalPIPID().getPatientID());
			assertEquals(pid.getResponseData().get(0).getPatientID(), found.getLocalPIPID().getPatientID());
		}
		// Two inserts must produce exactly two add messages to the v3 object.
		assertEquals(2, pixpdq.received.stream().filter(m -> m instanceof PRPAIN201301UV02).count());

		// an id without domain is refused before anything is fed
		EhrPatientClientDto noDomain = new EhrPatientClientDto();
		noDomain.setFamilyName("Fehler");
		EhrPIDClientDto id = new EhrPIDClientDto();
		id.setPatientID("4711");
		noDomain.setPid(new ArrayList<>(List.of(id)));
		// RpcException keeps the raw response text, which is searched for the server-side
		// exception type name.
		RpcException refused = assertThrows(RpcException.class, () -> web.call(user, EhrRS_AdtSource.class, "insertPatient", new EhrPatientRq(noDomain)));
		assertTrue(refused.response.contains("EhrException"), refused.response);
		// The count is still two, so the refused insert sent nothing to the v3 object.
		assertEquals(2, pixpdq.received.stream().filter(m -> m instanceof PRPAIN201301UV02).count());
	}

	@Test
	void aMergeOfPatientsWhoseIdsArriveUnflaggedIsFedToThePixManager() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "MaxMuster", "Max Muster", "Doctor");
		EhrPatientClientDto[] patients = new EhrPatientClientDto[2];
		for (int i = 0; i < 2; i++) {
			// a local id as another party sends it: without the flags the plugin sets
			EhrPIDClientDto created = ((EhrPatIdRsp) web.call(user, EhrRS_AdtSource.class, "createLocalPID")).getResponseData().get(0);
			EhrPIDClientDto id = new EhrPIDClientDto();
			id.setPatientID(created.getPatientID());
			id.setDomain(created.getDomain());
			patients[i] = new EhrPatientClientDto();
			patients[i].setFamilyName("Berger");
			patients[i].setGivenName("Eva");
			patients[i].setPid(new ArrayList<>(List.of(id)));
		}
		// The first patient's id is the one expected to remain after the merge.
		String survivor = patients[0].getPid().get(0).getPatientID();

		EhrPatientRsp rsp = (EhrPatientRsp) web.call(user, EhrRS_AdtSource.class, "mergePatient", new EhrMergePatientRq(patients[0], patients[1]));

		// Exactly one merge message is expected.
		assertEquals(1, pixpdq.received.stream().filter(m -> m instanceof PRPAIN201304UV02).count());
		assertEquals(survivor, rsp.getResponseData().get(0).getLocalPIPID().getPatientID());
	}
}
