/*
 * Checks the storePat call of the intercommunication service end to end. A logged-in user's
 * browser client stores two patients in turn. Each answer must name that client's own session, and
 * the web-service client then lists that session's properties to find the patient fields. The
 * configuration and web app are built once for the class, and close deploys the shipped
 * configuration again afterwards. An empty patient must make the call fail.
 */
package com.lanbelor.ehr.base.plugin.interCom;

import static com.lanbelor.ehr.ws.remoting.EhrWsClient.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_InterCom;
import com.lanbelor.ehr.ws.remoting.EhrWsClient;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.http.HttpClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The intercommunication plugin as the EHR portal's medical history calls it (002's MedicalHistory.load): the patient
 * of a user of the web app's log-in stored in the user's session, which the outside viewer reads with the session id
 * the answer names through the web services (listSessionProperties).
 */
class InterComEBPTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static EhrWsClient ws;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// webApp starts the Jetty server first and then deploys the configuration, so the server
		// holds the test setup before any call is made.
		web = cfg.webApp();
		ws = EhrWsClient.start();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Builds a patient with one identifier in the HOSP domain and a fixed birthdate. The
	 * assertions below expect these values back, with the pid in the compact form
	 * id^^^HOSP&1.2.3.4.1&ISO.
	 */
	private static EhrPatientClientDto patient(String id, String family, String given) {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthNamespaceID("HOSP");
		domain.setAuthUniversalID("1.2.3.4.1");
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.addPid(pid);
		patient.setFamilyName(family);
		patient.setGivenName(given);
		patient.setBirthdate("19700101");
		return patient;
	}

	@Test
	void thePatientOfTheMedicalHistoryIsReadByTheViewerFromTheSession() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// Storing a second patient in the same session must succeed again and must expose the
		// second patient's fields.
		for (String[] p : new String[][] { { "4711", "Muster", "Max" }, { "4712", "Huber", "Eva" } }) {
			ICStoreResponse stored = (ICStoreResponse) web.call(user, EhrRS_InterCom.class, "storePat", new ICStorePatReq(patient(p[0], p[1], p[2])));
			// The answer's session id must be the one from the user's log-in, so the web-service
			// read below looks at the same session that storePat wrote.
			assertEquals(WebAppLogIn.sessionId(user), stored.getSessionId());
			// The property list is turned into one string and searched, so the check does not
			// depend on the order of the properties.
			String props = ws.call("listSessionProperties", in(stored.getSessionId(), new SessionPropRq()), SessionPropRsp.class).getListProps().toString();
			assertTrue(props.contains("patient.id=" + p[0] + "^^^HOSP&1.2.3.4.1&ISO") && props.contains("patient.familyName=" + p[1])
					&& props.contains("patient.givenName=" + p[2]) && props.contains("patient.birthdate=19700101"), props);
		}
		// no patient selected
		assertThrows(RpcException.class, () -> web.call(user, EhrRS_InterCom.class, "storePat", new ICStorePatReq(new EhrPatientClientDto())));
	}
}
