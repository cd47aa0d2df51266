package com.lanbelor.patientportal.application.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.cdr.CDRTestServer;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;
import com.lanbelor.ldap.user.keycloak.KeycloakUser;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.File;
import java.net.URL;
import java.time.Instant;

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
	private static XdsRegistryStandIn registry;
	private static File policies;

	@BeforeAll
	static void start() throws Exception {
		File compiled = WebAppTestServer.gwtOutput();
		assumeTrue(compiled != null && new File(compiled, "patientportal/patientportal.nocache.js").isFile(), "the patient portal is not GWT-compiled (profile gwt)");
		policies = new File(compiled, "patientportal");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		// the log-in's STS and the PDQ supplier of the shipped configuration, on free ports
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		// the XDS registry/repository of the shipped configuration: two documents of Jane Doe, none of Max Muster
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		registry.register(entry("urn:uuid:d1", "1.2.3.9.1", "Discharge letter", "20240101100000") + entry("urn:uuid:d2", "1.2.3.9.2", "Lab report", "20240202100000"));
		registry.documents.put("1.2.3.9.1", "<doc>Discharge letter of Jane Doe</doc>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		patient("H-100", "X-100", "Doe", "Jane", "F", "19800102");
		patient("H-200", "X-200", "Muster", "Max", "M", "19700101");
		// the clinical data repository of the fitness plug-in (CDRTestServer): the step counts of each patient (LOINC 55423-8), no other measure
		String now = Instant.now().minusSeconds(600).toString();
		CDRTestServer.observation("H-100", "55423-8", "5000", now);
		CDRTestServer.observation("H-100", "55423-8", "3000", now);
		CDRTestServer.observation("H-200", "55423-8", "3500", now);
		cfg.replace("http://localhost:8081/SpiritCDR/REST", CDRTestServer.base());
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

	/** An approved document entry of Jane Doe (XDS id X-100) in the stand-in's repository 1.2.3.4.5. */
	private static String entry(String id, String uniqueId, String title, String creationTime) {
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ slot("creationTime", creationTime) + slot("repositoryUniqueId", "1.2.3.4.5") + slot("sourcePatientId", "H-100^^^&amp;1.2.3.4.1&amp;ISO")
				+ "<rim:Name><rim:LocalizedString value='" + title + "'/></rim:Name>"
				+ "<rim:Classification classificationScheme='urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a' classifiedObject='" + id
				+ "' nodeRepresentation='18842-5'>" + slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + id
				+ "' nodeRepresentation='urn:ihe:lab:xd-lab:2008'>" + slot("codingScheme", "1.3.6.1.4.1.19376.1.2.3") + "</rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='X-100^^^&amp;1.2.3.4.2&amp;ISO'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
				+ "</rim:ExtrinsicObject>";
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	/** The identity assertion (base64) the STS issues for the patient user, with the patient id of its log-in where given. */
	private static String assertion(String user, String password, String patientId) throws Exception {
		return HealthPortalTestPages.stsAssertion(user, password, "Patient", patientId);
	}

	/** Logs the browser's HTTP session in with the assertion at the portal's log-in service (HealthPortalTestPages.logIn). */
	private static void logIn(HeadlessChromium cdp, String assertion) throws Exception {
		HealthPortalTestPages.logIn(cdp, app, policies, assertion);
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
				// the user menu's log-out ("Log out" in the application's texts) ends the log-in's session: the page starts again without a user
				cdp.eval("Array.from(document.querySelectorAll('a')).filter(a => a.textContent.trim() == 'Log out')[0].click(); ''");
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

	/**
	 * The page tests' portal (105's test module LicensedPatientPortal, whose entry point grants the licences) in a new
	 * browser that records the page's uncaught errors (window.pageErrors), logged in with the assertion.
	 */
	private static HeadlessChromium licensedPortal(String assertion) throws Exception {
		WebAppTestServer licensed = WebAppTestServer.licensedPatientPortal();
		assumeTrue(licensed != null, "the page tests' patient portal is not GWT-compiled (profile gwt)");
		HeadlessChromium cdp = new HeadlessChromium();
		cdp.call("Page.enable", "{}");
		cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.pageErrors = [];"
				+ " window.addEventListener('error', function(e) { window.pageErrors.push(String(e.message)); });\"}");
		cdp.call("Page.navigate", "{\"url\":\"" + licensed.url("/PatientPortal.html") + "\"}");
		cdp.await("document.body.innerText.includes('No user is logged in') ? 'shown' : ''", "shown");
		HealthPortalTestPages.logIn(cdp, licensed, new File(WebAppTestServer.LICENSED_PATIENT_PORTAL.toFile(), "patientportal"), assertion);
		cdp.call("Page.reload", "{}");
		return cdp;
	}

	/** The document search, the portal's start screen, run: its rows' titles and dates ('none' where it found none). */
	private static String documents(HeadlessChromium cdp) throws Exception {
		String search = "Array.from(document.querySelectorAll('main button')).filter(b => b.textContent.trim().toLowerCase() == 'searchsearch')";
		assertEquals("1", cdp.await(search + ".length + ''", "1"), cdp.eval("document.body.innerText"));
		cdp.eval(search + "[0].click(); ''");
		String rows = "Array.from(document.querySelectorAll('main .documentTableRow-dataLabel')).map(l => l.textContent).join('|')";
		return cdp.await("document.querySelector('main').innerText.includes('No documents found') ? 'none' : " + rows, null);
	}

	/**
	 * The module screens behind the licence check, in the page tests' portal (105's test module LicensedPatientPortal,
	 * whose entry point grants the licences): each patient's document search (its start screen) lists the patient's
	 * documents of the XDS registry (Max Muster has none), the header's profile opens the patient's detail with the
	 * patient's ids, and the fitness dashboard opens with its tiles: the patient's step count of the clinical data repository
	 * (the navigation lists the dashboard, not its details).
	 */
	@Test
	void eachPatientSeesTheirOwnDetailDocumentsAndFitnessScreens() throws Exception {
		for (String[] patient : new String[][] { { "JaneDoe", "jane-secret", "H-100", "Jane Doe", "X-100", "Lab report|02.02.2024|Discharge letter|01.01.2024", "8.000" },
				{ "MaxMuster", "max-secret", "H-200", "Max Muster", "X-200", "none", "3.500" } }) {
			try (HeadlessChromium cdp = licensedPortal(assertion(patient[0], patient[1], patient[2]))) {
				// the document search, the portal's start screen: the documents of the patient's XDS id
				assertEquals(patient[5], documents(cdp), cdp.eval("document.body.innerText"));
				// the side navigation names the modules (their English names, not their language keys)
				String navigation = cdp.eval("Array.from(document.querySelectorAll('[data-module]')).map(a => a.textContent.trim()).join('|')");
				assertTrue(navigation.contains("Fitness") && !navigation.contains(".module."), navigation);

				// the header's profile: the patient's detail
				cdp.eval("Array.from(document.querySelectorAll('nav .gwt-Label')).filter(l => l.textContent == '" + patient[3] + "')[0].click(); ''");
				assertEquals("#ModulePatientDetail", cdp.await("location.hash", "#ModulePatientDetail"));
				String detail = cdp.await("document.querySelector('main').innerText.includes('" + patient[4] + "') ? document.querySelector('main').innerText : ''", null);
				assertTrue(detail.contains(patient[2]) && detail.contains(patient[4]), detail);
				assertEquals(patient[3].split(" ")[1], cdp.eval("Array.from(document.querySelectorAll('main input')).map(i => i.value).filter(v => v == '"
						+ patient[3].split(" ")[1] + "')[0] || ''"));

				// the fitness dashboard
				cdp.eval("location.hash = '#ModuleFitnessDashboard'; ''");
				assertEquals("tiles", cdp.await("document.querySelector('main').innerText.includes('steps taken') ? 'tiles' : ''", "tiles"), cdp.eval("document.body.innerText"));
				// the patient's step count of the repository (the sum of the readings), no data of the other measures
				String steps = "(document.querySelector('main').innerText.match(/(\\S+)\\s*steps taken/) || [])[1] || ''";
				assertEquals(patient[6], cdp.await(steps, patient[6]), cdp.eval("document.querySelector('main').innerText"));
				// the details (no main module) open from the tiles with their measure and range, not from the navigation
				assertEquals("dashboard", cdp.eval("document.querySelector('[data-module=\"ModuleFitnessDetails\"]') ? 'details'"
						+ " : document.querySelector('[data-module=\"ModuleFitnessDashboard\"]') ? 'dashboard' : ''"));
				assertEquals("[]", cdp.eval("JSON.stringify(window.pageErrors)"));
			}
		}
	}

	/**
	 * The built-in viewer's 3D icon of a KOS row in the document search opens the external DICOM viewer (the client
	 * configuration's ModuleDocumentViewer DicomViewer: the web app's viewer stand-in) with the KOS's XDS-I data, its frame
	 * filling its overlay: Ida's KOS in her log-in, Jonas's in his, each opened twice, the viewer closed between (its
	 * close.viewer message), each time a new session; no session window, no error.
	 */
	@Test
	void theViewers3DIconOpensTheExternalDicomViewerWithTheKossData() throws Exception {
		for (String[] patient : new String[][] { { "JaneDoe", "jane-secret", "110", "Ida", "1.2.3.9.41" }, { "MaxMuster", "max-secret", "210", "Jonas", "1.2.3.9.42" } }) {
			registry.register(entry("urn:uuid:" + patient[4], patient[4], "CT " + patient[4], "20240505100000").replace("-100^", "-" + patient[2] + "^")
					.replace("text/xml", "application/dicom"));
			registry.documents.put(patient[4], HealthPortalTestPages.kos("X-" + patient[2], patient[4], "PACS1", 2));
			patient("H-" + patient[2], "X-" + patient[2], "Wagner", patient[3], "F", "19880808");
			try (HeadlessChromium cdp = licensedPortal(assertion(patient[0], patient[1], "H-" + patient[2]))) {
				assertEquals("CT " + patient[4] + "|05.05.2024", documents(cdp), cdp.eval("document.body.innerText"));
				cdp.eval("document.querySelector('main .documentTableRow-dataLabel').click(); ''");
				String session = null;
				for (int open = 0; open < 2; open++) {
					// the built-in viewer's 3D icon, once the KOS's study came
					String icon = "Array.from(document.querySelectorAll('i')).filter(i => i.offsetParent && i.textContent == '3d_rotation' && !i.classList.contains('disabled'))";
					assertEquals("1", cdp.await(icon + ".length + ''", "1"), HealthPortalTestPages.errors(cdp));
					cdp.eval(icon + "[0].click(); ''");
					String[] posted = HealthPortalTestPages.dicomViewer(cdp, patient[4], session);
					session = posted[posted.length - 1];
				}
				assertTrue(!cdp.eval("document.body.innerText").contains("session has expired"), HealthPortalTestPages.errors(cdp));
				assertEquals("[]", cdp.eval("JSON.stringify(window.pageErrors)"));
			}
		}
	}
}
