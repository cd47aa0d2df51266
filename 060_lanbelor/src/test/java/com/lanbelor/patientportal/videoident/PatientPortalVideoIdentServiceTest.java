/*
 * Checks the shipped PatientPortalVideoIdentService end to end against local test servers for the
 * case service, STS, PDQ supplier and XDS registry, with an LDAP server and the EHR base web app.
 * start() brings all of them up on free ports, rewrites the shipped configuration to point at
 * those ports, runs it inside a SusiMain host and feeds two patients through PIX. The first test
 * has each of two web-app users prepare a video identification and close its case. It then expects
 * three new XDS documents per user and a success status. The second test queries the service's
 * dummy case store directly.
 */
package com.lanbelor.patientportal.videoident;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.server.EhrRS_InsureeRegistrationImpl;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.patientportal.videoident.susi.COBClassModelPatientPortalVideoIdentService;
import com.lanbelor.postident.standin.PostIdentStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped PatientPortalVideoIdentService configuration run by the susi host (SusiMain) in the process of the EHR
 * base, its webhook called by the PostIdent case service stand-in when the identification agent closes a case that 120's
 * registration prepared for a user of the web app's log-in. The stand-ins (case service, STS, PDQ supplier, XDS
 * registry) and both services listen on free ports, to which the configurations are pointed.
 */
class PatientPortalVideoIdentServiceTest {

	/**
	 * Shared by both tests; every server started below is handed to cfg, and stop() closes it once
	 * after the last test.
	 */
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static PostIdentStandIn postIdent;
	private static XdsRegistryStandIn xds;
	/**
	 * Ports picked by freePort() and written into both the EHR base configuration and the
	 * service's configuration file.
	 */
	private static int webhook;
	private static int dummyStore;

	@BeforeAll
	static void start() throws Exception {
		StsKeyStore.ensure();
		UserLdapTestServer ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		cfg.start(ldap::stop);
		// Port 0 leaves the choice of port to the server; url() reports the address it actually
		// listens on.
		postIdent = new PostIdentStandIn(0, "spirit", "postident-secret", "postident-data");
		cfg.standIn(postIdent, "http://localhost:8152", postIdent.url());
		STSStandIn sts = cfg.start(new STSStandIn(0));
		xds = new XdsRegistryStandIn(0);
		cfg.standIn(xds, "http://localhost:8096/xds", xds.url());
		V3ManagerStandIn pdq = new V3ManagerStandIn(0);
		cfg.standIn(pdq, "http://localhost:8095/pixpdq", pdq.url());
		webhook = freePort();
		dummyStore = freePort();
		// Set before cfg.webApp() is called, so the web app is built with the webhook address on
		// the picked port.
		cfg.replace("http://localhost:8153/videoident", "http://localhost:" + webhook + "/videoident");
		web = cfg.webApp();

		String shipped;
		// The configuration is read from the classpath and written to a temp file with every
		// hard-coded address and port swapped: 8152 for the case service, the STS URL, 8153 for
		// the webhook and 8154 for the dummy case store.
		try (InputStream in = PatientPortalVideoIdentServiceTest.class.getResourceAsStream("/cs/PatientPortalVideoIdentService.xml")) {
			shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		File service = File.createTempFile("PatientPortalVideoIdentService", ".xml");
		service.deleteOnExit();
		Files.writeString(service.toPath(), shipped.replace("http://localhost:8152", postIdent.url()).replace("http://localhost:8097/sts", sts.url())
				.replace("port=\"8153\"", "port=\"" + webhook + "\"").replace("port=\"8154\"", "port=\"" + dummyStore + "\""));
		COBClassModelPatientPortalVideoIdentService.init();
		SusiMain<SusiBaseService> host = new SusiMain<SusiBaseService>(new String[] { service.getPath() }, SusiBaseService.class,
				"PatientPortalVideoIdentService");
		host.start();
		// Registering host::stop with cfg makes cfg.close() in stop() shut the service down along
		// with the other servers.
		cfg.start(host::stop);

		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pdq.url()));
		// These KVNRs are the ones the dummy case store's files carry in custom1, which
		// dummyCaseStoreAnswersTheCasesOfItsDataFolder checks.
		feed(pix, "J100000014", "100", "Doe", "Jane", "F", "19800102");
		feed(pix, "M100000022", "200", "Muster", "Max", "M", "19700101");
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static int freePort() throws Exception {
		// Binding to port 0 lets the operating system choose; the socket is closed on return, so
		// the port is only known to have been free at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A patient of the KVNR domain, with the ids of the hospital (1.2.3.4.1) and of the XDS domain (1.2.3.4.2). */
	private static void feed(PixV3Consumer pix, String kvnr, String id, String family, String given, String gender, String birthdate) throws Exception {
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		// Each patient gets three ids, e.g. id "100" becomes J100000014 in 1.2.3.4.3, H-100 in
		// 1.2.3.4.1 and X-100 in 1.2.3.4.2.
		patient.addPatientId(kvnr, "1.2.3.4.3", "REG");
		patient.addPatientId("H-" + id, "1.2.3.4.1", "HOSP");
		patient.addPatientId("X-" + id, "1.2.3.4.2", "XDS");
		patient.addPersonName(family, given, null, null);
		patient.setPersonAdministrativeGender(gender);
		patient.setPersonBirthTime(birthdate);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
	}

	private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		// A new HttpClient per call; the body is always read as a String.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(String url, String json) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)));
	}

	@Test
	void closedCaseOnboardsThePatientOfTheUserItWasPreparedFor() throws Exception {
		for (String[] user : new String[][] { { "JaneDoe", "Jane Doe", "Jane", "Doe", "+4366410000001", "1980-01-02" },
				{ "MaxMuster", "Max Muster", "Max", "Muster", "+4366410000002", "1970-01-01" } }) {
			// the user prepares the video identification on 053's page (120)
			EhrRS_InsureeRegistrationImpl rpc = WebAppLogIn.rpc(new EhrRS_InsureeRegistrationImpl(), WebAppLogIn.session(web, user[0], user[1], "Patient"));
			rpc.prepareVideoIdent(new InsureeRegistrationPrepareVideoIdentRq());
			String startUrl = rpc.queryVideoIdentStatus(new InsureeRegistrationQueryVideoIdentStatusRq()).getUrl();
			// The case id is everything after the first '=', so a start URL ending in "=ABC" gives
			// "ABC".
			String caseId = startUrl.substring(startUrl.indexOf('=') + 1);
			// Counted before the case is closed, so the check below measures only what this user's
			// closing adds.
			int documents = xds.documents.size();

			// the agent closes the case: the case service calls the webhook, which answers 200
			HttpResponse<String> closed = post(postIdent.url() + "/api/scr/v1/spirit/cases/" + caseId + "/identification", new JSONObject()
					.put("firstName", user[2]).put("lastName", user[3]).put("mobilePhone", user[4]).put("birthDate", user[5]).toString());
			// Only the response body is compared, as text, not the status code.
			assertEquals("200", closed.body());

			// the onboarding, the mobile number and the use case BPPCs of the patient, the user's identification done
			assertEquals(documents + 3, xds.documents.size());
			assertEquals(VideoIdentStatus.success, rpc.queryVideoIdentStatus(new InsureeRegistrationQueryVideoIdentStatusRq()).getStatus());
		}
		// All stored documents are joined into one string, so a policy is counted across every
		// document at once.
		String held = xds.documents.values().stream().map(String::new).collect(Collectors.joining());
		for (String policy : new String[] { "acp:rsp:gen:onboarding", "acp:rsp:gen:mobile", "acp:rsp:gen:diabetes" })
			assertEquals(2, held.split(Pattern.quote(policy), -1).length - 1, policy);
		// a case the case service does not hold
		HttpResponse<String> unknown = post("http://localhost:" + webhook + "/videoident/webhook", "{\"caseId\":\"NOSUCHCASE\",\"referenceId\":\"x\"}");
		assertEquals(500, unknown.statusCode(), unknown.body());
	}

	@Test
	void dummyCaseStoreAnswersTheCasesOfItsDataFolder() throws Exception {
		// Base URL of the dummy case store on the port it was given in the rewritten
		// configuration.
		String cases = "http://localhost:" + dummyStore + "/postident/api/scr/v1/spirit/cases/";
		for (String[] dummy : new String[][] { { "DUMMYJANE0001", "J100000014" }, { "DUMMYMAX00001", "M100000022" } }) {
			// The builder defaults to GET.
			HttpResponse<String> found = send(HttpRequest.newBuilder(URI.create(cases + dummy[0] + "/full")));
			assertEquals(200, found.statusCode(), found.body());
			JSONObject json = new JSONObject(found.body());
			// custom1 of the order data must hold the KVNR fed for that patient in start().
			assertEquals(dummy[1], json.getJSONObject("orderData").getJSONObject("customData").getString("custom1"));
			assertEquals("closed", json.getJSONObject("caseStatus").getString("status"));
		}
		// a case without file: the handler's error
		HttpResponse<String> unknown = send(HttpRequest.newBuilder(URI.create(cases + "NOSUCHCASE/full")));
		assertEquals(500, unknown.statusCode(), unknown.body());
		// The error text comes back in the 500 response body.
		assertTrue(unknown.body().contains("the case could not be found"), unknown.body());
	}
}
