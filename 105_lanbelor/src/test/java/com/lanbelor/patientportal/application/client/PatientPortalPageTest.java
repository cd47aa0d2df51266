package com.lanbelor.patientportal.application.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;
import com.lanbelor.ldap.user.keycloak.KeycloakUser;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled patient portal (profile gwt) in headless Chromium, served by the web app with its web.xml: a patient
 * logs in with the assertion of the STS stand-in that carries the patient's id (095's log-in service at the portal's
 * module base); the portal checks the agreement and loads the patient through 054's plug-in (the PDQ at the HL7 v3
 * PIX/PDQ stand-in, the accepted versions in the Keycloak directory of the start's LDIF) and shows its shell with the
 * patient's profile; an older accepted version sends the patient to the agreement page, a log-in without a patient id
 * ends with the portal's message. The module screens stay behind the licence check.
 */
class PatientPortalPageTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static UserLdapTestServer ldap;
	private static V3ManagerStandIn pixPdq;
	private static File policies;

	@BeforeAll
	static void start() throws Exception {
		File[] compiled = new File("target").listFiles(f -> new File(f, "patientportal/patientportal.nocache.js").isFile());
		assumeTrue(compiled != null && compiled.length == 1, "the patient portal is not GWT-compiled (profile gwt)");
		policies = new File(compiled[0], "patientportal");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		// the log-in's STS and the PDQ supplier of the shipped configuration, on free ports
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		patient("H-100", "X-100", "Doe", "Jane", "F", "19800102");
		patient("H-200", "X-200", "Muster", "Max", "M", "19700101");
		app = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		if (cfg != null) cfg.close();
		if (ldap != null) ldap.stop();
	}

	/** A patient known to the PIX/PDQ manager: its ids in the local working domain and the XDS domain. */
	private static void patient(String localId, String xdsId, String family, String given, String gender, String birth) throws Exception {
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pixPdq.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		patient.addPatientId(localId, "1.2.3.4.1", null);
		patient.addPatientId(xdsId, "1.2.3.4.2", null);
		patient.addPersonName(family, given, null, null);
		patient.setPersonAdministrativeGender(gender);
		patient.setPersonBirthTime(birth);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
	}

	private static STSClaim claim(String name, String value) {
		STSClaim claim = new STSClaim();
		claim.setName(name);
		claim.setDataType("string");
		claim.setValue(value);
		return claim;
	}

	/** The identity assertion (base64) the STS issues for the user, with the patient id of its log-in where given. */
	private static String assertion(String user, String password, String patientId) throws Exception {
		EhrSessionBase idp = new EhrPlainSession("patientportal-idp-" + user + patientId);
		EhrApplication.getInstance().addEhrSession(idp);
		STSRequest rq = new STSRequest();
		rq.setUsername(user);
		rq.setPassword(password);
		// the claims are named "<dialect>:<name>": the patient's id is the XACML resource id
		rq.setClaimDialect("urn:oasis:names:tc:xacml:1.0:resource");
		List<STSClaim> claims = new ArrayList<STSClaim>(List.of(claim("requested-subject-id", user), claim("requested-role", "Patient"),
				claim("requested-organization-id", "urn:oid:1.2.3.4.1"), claim("requested-organization", "Hospital")));
		if (patientId != null)
			claims.add(claim("resource-id", patientId + "^^^&1.2.3.4.1&ISO"));
		rq.setClaims(claims);
		return ((SamlAssertionLoginEBPAccess) idp.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).requestSTS(rq, null, new STLSoapSysOut())
				.getBase64Assertion();
	}

	/**
	 * Logs the browser's HTTP session in as the portal's log-in service receives it: a GWT RPC call of
	 * EhrRS_SamlAssertionLogin.login at the module base, in the form of the compiled portal's serialization policy.
	 */
	private static void logIn(HeadlessChromium cdp, String assertion) throws Exception {
		String type = IdentityAssertionLoginRequest.class.getName();
		for (File policy : policies.listFiles(f -> f.getName().endsWith(".gwt.rpc"))) {
			for (String line : Files.readAllLines(policy.toPath())) {
				String[] fields = line.split(", ");
				if (fields[0].equals(type)) {
					String payload = "7|0|6|" + app.url("/patientportal/") + "|" + policy.getName().replace(".gwt.rpc", "") + "|"
							+ EhrRS_SamlAssertionLogin.class.getName() + "|login|" + fields[5] + "|" + assertion + "|1|2|3|4|1|5|5|6|0|0|0|0|0|0|";
					JsonObject fetch = new JsonObject();
					fetch.addProperty("expression", "fetch('/patientportal/EhrRS_SamlAssertionLogin', {method: 'POST', headers: {'Content-Type': "
							+ "'text/x-gwt-rpc; charset=utf-8', 'X-GWT-Permutation': 'test'}, body: '" + payload + "'}).then(r => r.text())");
					fetch.addProperty("awaitPromise", true);
					fetch.addProperty("returnByValue", true);
					String answer = cdp.call("Runtime.evaluate", fetch.toString()).getAsJsonObject("result").getAsJsonObject("result").get("value").getAsString();
					assertTrue(answer.startsWith("//OK"), answer);
					return;
				}
			}
		}
		throw new AssertionError("no serialization policy of the portal names " + type);
	}

	/**
	 * The portal in a new browser, once before and once after the log-in: the page's text, the messages it showed, the
	 * address's fragment and, where the portal showed its shell, the page after its log-out.
	 */
	private static String[] portal(String assertion) throws Exception {
		try (HeadlessChromium cdp = new HeadlessChromium()) {
			cdp.call("Page.enable", "{}");
			cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.alerts = []; window.alert = m => window.alerts.push(m);\"}");
			cdp.call("Page.navigate", "{\"url\":\"" + app.url("/PatientPortal.html") + "\"}");
			String before = cdp.await("document.body.innerText.includes('No user is logged in') ? 'shown' : ''", "shown");
			assertEquals("shown", before, cdp.eval("document.body.innerText"));
			logIn(cdp, assertion);
			cdp.call("Page.reload", "{}");
			String shown = cdp.await("document.querySelector('nav') || window.alerts.length || location.hash ? 'done' : ''", "done");
			assertEquals("done", shown, cdp.eval("document.body.innerText"));
			String[] page = { cdp.eval("document.body.innerText"), cdp.eval("window.alerts.join('|')"), cdp.eval("location.hash"), null };
			if (cdp.eval("document.querySelector('nav') ? 'shell' : ''").equals("shell")) {
				// the user menu's log-out ends the log-in's session: the page starts again without a user
				cdp.eval("Array.from(document.querySelectorAll('a')).filter(a => a.textContent.trim() == 'Logout')[0].click(); ''");
				page[3] = cdp.await("document.body.innerText.includes('No user is logged in') ? document.body.innerText : ''", null);
			}
			return page;
		}
	}

	@Test
	void patientsSeeThemselvesInThePortalAfterTheirLogIn() throws Exception {
		for (String[] patient : new String[][] { { "JaneDoe", "jane-secret", "H-100", "Jane Doe" }, { "MaxMuster", "max-secret", "H-200", "Max Muster" } }) {
			String[] page = portal(assertion(patient[0], patient[1], patient[2]));

			assertEquals("", page[1], page[0]);
			assertTrue(page[0].contains(patient[3]) && page[0].contains("Patientenportal") && page[0].contains("Impressum"), page[0]);
			assertTrue(page[3].contains("No user is logged in"), page[3]);
		}
	}

	@Test
	void anOlderAcceptedAgreementLeadsToTheAgreementPageAndNoPatientIdToTheMessage() throws Exception {
		KeycloakManager directory = new KeycloakManager();
		KeycloakUser max = new KeycloakUser();
		max.setUniqueIdentifier("MaxMuster");
		max.setNBVersion("0.9");
		directory.updateUser(max);
		// the agreement page of the shipped configuration is the one of ./start (port 8080)
		String agreementPage = "http://localhost:8080/PatientPortal.html#agreement";
		cfg.replace(agreementPage, app.url("/PatientPortal.html#agreement")).deploy();
		try {
			String[] page = portal(assertion("MaxMuster", "max-secret", "H-200"));
			assertEquals("#agreement", page[2], page[0]);
			assertTrue(!page[0].contains("Max Muster"), page[0]);
		} finally {
			cfg.replace(app.url("/PatientPortal.html#agreement"), agreementPage).deploy();
			max.setNBVersion("1.0");
			directory.updateUser(max);
		}

		String[] page = portal(assertion("JaneDoe", "jane-secret", null));
		assertEquals("Beim Login ist ein Problem aufgetreten", page[1], page[0]);
	}
}
