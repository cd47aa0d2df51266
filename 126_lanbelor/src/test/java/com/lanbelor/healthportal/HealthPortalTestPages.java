package com.lanbelor.healthportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.dicom.kos.KeyObjectCreator;
import com.lanbelor.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.dicom.kos.dataobject.KeyObjectCreationData;
import com.lanbelor.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.dicom.kos.dataobject.SelectedDataset;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import com.google.gson.JsonObject;
import ca.uhn.fhir.context.FhirContext;
import org.hl7.fhir.r4.model.Organization;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.webapp.Configuration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.webapp.WebXmlConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * The health portal for the page tests: the portal that profile gwt compiled, served with the host page and the real
 * web.xml (its log-in, filters and RPC services under /spirit/, where they find the portal's serialization policies)
 * on a free port of localhost, and a headless Chromium logged in through the web app's JWT log-in (095). The page
 * tests of the module screens use the page tests' portal instead (licensedPage(): 126's test module
 * LicensedHealthPortal, whose modules pass the licence check, served by 092's WebAppTestServer).
 */
public final class HealthPortalTestPages {

	private static Path war = null;

	private static String page = null;

	private HealthPortalTestPages() {
	}

	/** Whether profile gwt compiled the portal (module base spirit/) into the web app's folder of target/. */
	public static synchronized boolean compiled() throws Exception {
		war = WebAppTestServer.gwtOutput() == null ? null : WebAppTestServer.gwtOutput().toPath();
		return war != null && Files.isRegularFile(war.resolve("spirit/spirit.nocache.js"));
	}

	/**
	 * The URL of the host page (HealthPortal.html) of the page tests' portal, whose modules pass the licence check
	 * (092's WebAppTestServer.licensedHealthPortal()), or null where profile gwt did not compile it.
	 */
	public static String licensedPage() throws Exception {
		WebAppTestServer server = WebAppTestServer.licensedHealthPortal();
		return server == null ? null : server.url("/HealthPortal.html");
	}

	/** The URL of the host page (HealthPortal.html) of the web app of this JVM, started on first use. */
	public static synchronized String page() throws Exception {
		if (page == null) {
			StsKeyStore.ensure();
			EhrBaseTestApp.start();
			if (System.getProperty("spiritCfgDir") == null)
				System.setProperty("spiritCfgDir", Path.of("target/classes/spiritCfg").toAbsolutePath().toString());
			if (System.getProperty("jboss.server.config.dir") == null)
				System.setProperty("jboss.server.config.dir", Path.of("target/config").toAbsolutePath().toString());
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("localhost");
			server.addConnector(connector);
			WebAppContext app = new WebAppContext();
			app.setContextPath("/");
			ResourceFactory resources = ResourceFactory.of(app);
			app.setBaseResource(ResourceFactory.combine(resources.newResource(Path.of("src/main/webapp")), resources.newResource(war)));
			app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			app.setDefaultsDescriptor(null);
			app.setConfigurations(new Configuration[] { new WebXmlConfiguration() });
			app.setClassLoader(HealthPortalTestPages.class.getClassLoader());
			app.setThrowUnavailableOnStartupException(true);
			// the host page and the compiled portal (no caching: each compile writes new files under the same names)
			ServletHolder files = new ServletHolder("default", DefaultServlet.class);
			files.setInitParameter("maxCacheSize", "0");
			files.setInitParameter("cacheControl", "no-store");
			app.addServlet(files, "/");
			server.setHandler(app);
			// the web app runs until the JVM ends: stopping it would end the tests' EHR application too
			server.start();
			page = "http://localhost:" + connector.getLocalPort() + "/HealthPortal.html";
		}
		return page;
	}

	/**
	 * The identity assertion (base64) the STS of the configuration issues for the user of the role (organisation
	 * 1.2.3.4.1), naming the patient of its log-in (id in the domain 1.2.3.4.1, or "id^^^&amp;domain&amp;ISO") where given: its
	 * XACML resource id, FriendlyName "XSPA Patient ID".
	 */
	public static String stsAssertion(String user, String password, String role, String patientId) throws Exception {
		EhrSessionBase idp = new EhrPlainSession("sts-" + user + patientId + System.nanoTime());
		EhrApplication.getInstance().addEhrSession(idp);
		STSRequest rq = new STSRequest();
		rq.setUsername(user);
		rq.setPassword(password);
		// the claims are named "<dialect>:<name>": the patient's id is the XACML resource id
		rq.setClaimDialect("urn:oasis:names:tc:xacml:1.0:resource");
		List<STSClaim> claims = new ArrayList<STSClaim>();
		for (String[] c : new String[][] { { "requested-subject-id", user }, { "requested-role", role }, { "requested-organization-id", "urn:oid:1.2.3.4.1" },
				{ "requested-organization", "Hospital" }, { "resource-id", patientId == null || patientId.contains("^") ? patientId : patientId + "^^^&1.2.3.4.1&ISO" } }) {
			if (c[1] == null) continue;
			STSClaim claim = new STSClaim();
			claim.setName(c[0]);
			claim.setDataType("string");
			claim.setValue(c[1]);
			claims.add(claim);
		}
		rq.setClaims(claims);
		return ((SamlAssertionLoginEBPAccess) idp.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).requestSTS(rq, null, new STLSoapSysOut())
				.getBase64Assertion();
	}

	/**
	 * Logs the browser's HTTP session in with the assertion as a portal's log-in service receives it: a GWT RPC call of
	 * EhrRS_SamlAssertionLogin.login at the module base of the app compiled into the folder of serialization policies
	 * (e.g. .../patientportal), in the form of its serialization policy.
	 */
	public static void logIn(HeadlessChromium cdp, WebAppTestServer app, File policies, String assertion) throws Exception {
		String type = IdentityAssertionLoginRequest.class.getName(), base = "/" + policies.getName() + "/";
		for (File policy : policies.listFiles(f -> f.getName().endsWith(".gwt.rpc"))) {
			for (String line : Files.readAllLines(policy.toPath())) {
				String[] fields = line.split(", ");
				if (fields[0].equals(type)) {
					String payload = "7|0|6|" + app.url(base) + "|" + policy.getName().replace(".gwt.rpc", "") + "|"
							+ EhrRS_SamlAssertionLogin.class.getName() + "|login|" + fields[5] + "|" + assertion + "|1|2|3|4|1|5|5|6|0|0|0|0|0|0|";
					JsonObject fetch = new JsonObject();
					fetch.addProperty("expression", "fetch('" + base + "EhrRS_SamlAssertionLogin', {method: 'POST', headers: {'Content-Type': "
							+ "'text/x-gwt-rpc; charset=utf-8', 'X-GWT-Permutation': 'test'}, body: '" + payload + "'}).then(r => r.text())");
					fetch.addProperty("awaitPromise", true);
					fetch.addProperty("returnByValue", true);
					String answer = cdp.call("Runtime.evaluate", fetch.toString()).getAsJsonObject("result").getAsJsonObject("result").get("value").getAsString();
					if (!answer.startsWith("//OK"))
						throw new AssertionError(answer);
					return;
				}
			}
		}
		throw new AssertionError("no serialization policy of the app names " + type);
	}

	/** Loads the page afresh in the browser and waits for the portal's shell; fails with the page's errors where none shows. */
	public static void open(HeadlessChromium browser, String page) throws Exception {
		browser.call("Page.navigate", "{\"url\":\"about:blank\"}");
		browser.await("location.href", "about:blank");
		browser.call("Page.navigate", "{\"url\":\"" + page + "\"}");
		String shell = browser.await("document.body.innerText.includes('powered by Spirit') ? 'shell' : (document.querySelector('#testErrors') ? 'error' : '')", null);
		if (!"shell".equals(shell))
			throw new AssertionError("no shell: " + errors(browser));
		// the start module (the client configuration's first) is activated: its history token
		browser.await("location.hash ? 'started' : ''", "started");
	}

	/** The errors the page recorded (window.pageErrors) and its text. */
	public static String errors(HeadlessChromium browser) throws Exception {
		return browser.eval("JSON.stringify(window.pageErrors)") + " " + browser.eval("document.body.innerText");
	}

	/** Opens the module (its id, e.g. ModulePatientSearch) through its entry of the side navigation. */
	public static void openModule(HeadlessChromium browser, String moduleId) throws Exception {
		String clicked = browser.await("(function() { var a = document.querySelector('[data-module=\"" + moduleId + "\"]');"
				+ " if (!a) return ''; if (location.hash != '#" + moduleId + "') a.click(); return 'clicked'; })()", "clicked");
		if (!"clicked".equals(clicked))
			throw new AssertionError("no module " + moduleId + " in the navigation: " + errors(browser));
	}

	/** Types the value into the shown input whose label starts with the text; its id. */
	public static String type(HeadlessChromium browser, String label, String value) throws Exception {
		String id = browser.await("(function() { var i = Array.from(document.querySelectorAll('input')).filter(function(e) { return e.offsetParent && e.labels"
				+ " && e.labels[0] && e.labels[0].textContent.indexOf('" + label + "') == 0; })[0]; if (!i) return ''; i.value = '" + value + "';"
				+ " i.dispatchEvent(new Event('input', {bubbles: true})); i.dispatchEvent(new Event('change', {bubbles: true})); return i.id; })()", null);
		if (id.isEmpty())
			throw new AssertionError("no field " + label + ": " + errors(browser));
		return id;
	}

	/** Picks the date (year, month 1-12, day) in the shown date picker (the n-th shown, from 0). */
	public static void date(HeadlessChromium browser, int n, int year, int month, int day) throws Exception {
		browser.eval("$(Array.from(document.querySelectorAll('input.picker__input')).filter(function(e) { return e.offsetParent; })[" + n
				+ "]).pickadate('picker').set('select', [" + year + ", " + (month - 1) + ", " + day + "]); ''");
	}

	/** Clicks the shown button whose text is the text, once it shows. */
	public static void click(HeadlessChromium browser, String text) throws Exception {
		String clicked = browser.await("(function() { var b = Array.from(document.querySelectorAll('button')).filter(function(e) { return e.offsetParent"
				+ " && !e.disabled && e.textContent.trim() == '" + text + "'; })[0]; if (!b) return ''; b.click(); return 'clicked'; })()", "clicked");
		if (!"clicked".equals(clicked))
			throw new AssertionError("no button " + text + ": " + errors(browser));
	}

	/**
	 * The page tests' portal of a test class: the EHR configuration with the HL7 v3 PIX/PDQ stand-in (the patient
	 * search's PDQ supplier) on a free port, deployed, and a browser logged in as JaneDoe, a doctor; the test is skipped
	 * where the portal is not compiled. close() puts the shipped configuration back.
	 */
	public static final class Portal implements AutoCloseable {
		public final String page;
		public final EhrBaseTestCfg cfg;
		public final V3ManagerStandIn pixPdq;
		public final HeadlessChromium browser;

		private Portal(String page, EhrBaseTestCfg cfg) throws Exception {
			this.page = page;
			this.cfg = cfg;
			pixPdq = new V3ManagerStandIn(0);
			cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
			cfg.deploy();
			browser = browser(page, "JaneDoe", "Jane Doe", "Doctor");
		}

		public static Portal start() throws Exception {
			return start(new EhrBaseTestCfg());
		}

		/** As start(), with the configuration as the test changed it before the log-in (whose session's plug-ins read it then). */
		public static Portal start(EhrBaseTestCfg cfg) throws Exception {
			String page = licensedPage();
			assumeTrue(page != null, "the page tests' portal is not GWT-compiled (profile gwt)");
			return new Portal(page, cfg);
		}

		/** A patient of the PIX/PDQ stand-in (see HealthPortalTestPages.patient). */
		public Portal patient(String[] ids, String family, String given, String gender, String birth) throws Exception {
			HealthPortalTestPages.patient(pixPdq, ids, family, given, gender, birth);
			return this;
		}

		/** The portal loaded afresh, the patient selected. */
		public void openWith(String family, String given) throws Exception {
			open(browser, page);
			selectPatient(browser, family, given);
		}

		/**
		 * The portal loaded afresh, the module asked for (its entry of the side navigation) with no patient selected:
		 * it refuses to open, its message (a toast) shows, the screen and history token shown before stay, without an
		 * error; then the patient selected and the module asked for again: it opens (its screen, once the JS condition
		 * on it holds, and history token).
		 */
		public void openModuleForPatientOnly(String moduleId, String family, String given, String shown) throws Exception {
			open(browser, page);
			String hash = browser.eval("location.hash"), screen = browser.eval("document.querySelector('main').innerText"), message = "Please select a patient first";
			openModule(browser, moduleId);
			assertEquals(message, browser.await("Array.from(document.querySelectorAll('#toast-container .toast')).map(t => t.innerText).join('|')", message), errors(browser));
			assertEquals(hash, browser.eval("location.hash"));
			assertEquals(screen, browser.eval("document.querySelector('main').innerText"));
			assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
			selectPatient(browser, family, given);
			openModule(browser, moduleId);
			assertEquals("shown", browser.await("(" + shown + ") ? 'shown' : ''", "shown"), errors(browser));
			assertEquals("#" + moduleId, browser.eval("location.hash"));
		}

		@Override
		public void close() throws Exception {
			browser.close();
			cfg.close();
		}
	}

	/**
	 * The HPD directory of the HPD consumer plug-in (a FHIR R4 stand-in on a free port for the shipped
	 * localhost:8149/hpd) in the configuration, holding the README's organisation Klinikum Nord (1.2.40.0.34.99.1, an
	 * identifier of the audit's system and one of the share window's); the plug-in reads its address at the log-in, so the
	 * configuration is given to Portal.start.
	 */
	public static void hpdDirectory(EhrBaseTestCfg cfg) throws Exception {
		FhirServerStandIn hpd = new FhirServerStandIn(FhirContext.forR4()).start(0, "/hpd");
		cfg.standIn(hpd, "http://localhost:8149/hpd", hpd.url());
		Organization organization = new Organization();
		organization.setName("Klinikum Nord");
		organization.addIdentifier().setSystem("urn:oid:1.2.276.0.76.3.1.254").setValue("1.2.40.0.34.99.1");
		organization.addIdentifier().setSystem("urn:noe:lkh:organization:id").setValue("1.2.40.0.34.99.1");
		hpd.create(organization);
	}

	/** The shown frame (f) that loaded a page of the web app's viewer stand-in (/viewerstandin/), by its address or a post. */
	private static final String VIEWER_FRAME = "(function() { var f = Array.from(document.querySelectorAll('iframe')).filter(function(f) { return f.offsetParent"
			+ " && f.contentDocument && f.contentDocument.location.pathname.indexOf('/viewerstandin/') >= 0 && f.contentDocument.getElementById('parameters'); })[0];";

	/** The text of the shown frame of the web app's viewer stand-in (/viewerstandin/), once it loaded. */
	public static String viewerFrame(HeadlessChromium browser) throws Exception {
		return browser.await(VIEWER_FRAME + " return f ? f.contentDocument.body.innerText : ''; })()", null);
	}

	/** The address of the shown frame of the viewer stand-in, once it loaded the viewer (its path, e.g. gpdata/summary). */
	public static String viewerAddress(HeadlessChromium browser, String viewer) throws Exception {
		return browser.await(VIEWER_FRAME + " return f && f.contentDocument.location.pathname.endsWith('/" + viewer + "') ? f.contentDocument.location.href : ''; })()", null);
	}

	/** The external DICOM viewer's frame (034's Viewer3DFrame, the viewer stand-in's page). */
	public static final String DICOM_VIEWER = "document.querySelector('iframe[name=\"3DFrame\"]')";

	/** The unique ids of the registry's JPEG documents appended (APND) to the KOS's entry (its entryUUID). */
	public static List<String> appendedJpegs(XdsRegistryStandIn registry, String kosEntry) {
		synchronized (registry) {
			return registry.objects.values().stream().filter(a -> a.getAttribute("associationType").endsWith("APND") && a.getAttribute("targetObject").equals(kosEntry))
					.map(a -> registry.objects.get(a.getAttribute("sourceObject"))).filter(d -> d.getAttribute("mimeType").equals("image/jpeg"))
					.map(d -> XdsRegistryStandIn.identifier(d, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")).toList();
		}
	}

	/**
	 * The external DICOM viewer (the web app's viewer stand-in in 034's Viewer3DFrame), once its frame shows the KOS's
	 * study: it was posted the study's series study.1 and its instances study.1.1 and study.1.2 in a new session (not the
	 * one given), and its frame fills its full-screen overlay (less 20 pixels at most each way); then the viewer asks its
	 * host to close it (its close.viewer message) and its frame goes. What it was posted: the viewer's path, then the
	 * parameters (name=value, sorted), one a line.
	 */
	public static String[] dicomViewer(HeadlessChromium browser, String study, String session) throws Exception {
		String[] posted = browser.await(String.format("(d => d && d.getElementById('parameters') && d.body.innerText.includes('%s') ? d.getElementById('viewer')"
				+ ".textContent + '\\n' + Array.from(d.querySelectorAll('#parameters tr')).map(r => r.cells[0].textContent + '=' + r.cells[1].textContent).sort()"
				+ ".join('\\n') : '')((" + DICOM_VIEWER + " || {}).contentDocument)", study), null).split("\n");
		assertEquals("SpiritGwtViewer/WADOParameterReceiverService", posted[0], errors(browser));
		assertEquals("objs={\"" + study + "\":{\"" + study + ".1\":[\"" + study + ".1.1\",\"" + study + ".1.2\"]}}", posted[2]);
		assertTrue(posted[posted.length - 1].matches("sId=[0-9a-f]{32}") && !posted[posted.length - 1].equals(session), posted[posted.length - 1]);
		assertEquals("fills", browser.eval("(f => (o => o.width - f.width <= 20 && o.height - f.height <= 20 ? 'fills' : 'frame ' + f.width + 'x' + f.height"
				+ " + ', overlay ' + o.width + 'x' + o.height)(document.getElementById('mainFrame').getBoundingClientRect()))(" + DICOM_VIEWER + ".getBoundingClientRect())"));
		browser.eval("(d => { let s = d.createElement('script'); s.textContent = 'parent.postMessage(\\'{\"c\":\"close.viewer\",\"i\":1,\"p\":{}}\\', \"*\")';"
				+ " d.body.appendChild(s); })(" + DICOM_VIEWER + ".contentDocument); ''");
		assertEquals("closed", browser.await(DICOM_VIEWER + " ? '' : 'closed'", "closed"), errors(browser));
		return posted;
	}

	/**
	 * A KOS (DICOM) of the patient's (its PatientID) study's CT images (without a study date, as the README's img2dcm loop's; study.1.1 to study.1.n of its series study.1), its series at the retrieve AE title;
	 * where instance numbers are given, the n-th image has the n-th number (which KeyObjectCreator writes into its evidence item).
	 */
	public static byte[] kos(String patient, String study, String retrieveAet, int images, int... instanceNumbers) throws Exception {
		SelectedDataset[] selected = new SelectedDataset[images];
		for (int i = 0; i < images; i++) {
			Dataset image = DcmObjectFactory.getInstance().newDataset();
			image.putUI(0x00080016, "1.2.840.10008.5.1.4.1.1.2");
			image.putXX(0x00100020, patient);
			image.putUI(0x00080018, study + ".1." + (i + 1));
			image.putUI(0x0020000D, study);
			image.putUI(0x0020000E, study + ".1");
			image.putCS(0x00080060, "CT");
			if (i < instanceNumbers.length)
				image.putXX(0x00200013, "" + instanceNumbers[i]);
			selected[i] = new SelectedDataset(image, retrieveAet, null);
		}
		Dataset kos = new KeyObjectCreator().create(new KeyObjectCreationData(new KeyObjectInformation(new DicomCodeDefinition("DCM", null, "113000", "Of Interest"),
				null, "CT study"), selected));
		kos.setFileMetaInfo(DcmObjectFactory.getInstance().newFileMetaInfo(kos, "1.2.840.10008.1.2.1"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		kos.writeFile(bytes, DcmEncodeParam.valueOf("1.2.840.10008.1.2.1"));
		return bytes.toByteArray();
	}

	/**
	 * A patient known to the HL7 v3 PIX/PDQ stand-in (the PDQ supplier of the patient search): its ids as
	 * "id^domain" (e.g. "H-300^1.2.3.4.1"), name, gender (F, M) and birth date (yyyyMMdd).
	 */
	public static void patient(V3ManagerStandIn pixPdq, String[] ids, String family, String given, String gender, String birth) throws Exception {
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pixPdq.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		for (String id : ids)
			patient.addPatientId(id.split("\\^")[0], id.split("\\^")[1], null);
		patient.addPersonName(family, given, null, null);
		patient.setPersonAdministrativeGender(gender);
		patient.setPersonBirthTime(birth);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
	}

	/**
	 * Searches patients by family name in 078's patient search (its "Nachname" field and search button); the text of
	 * the result rows, one line each (none where the search found none: then its message shows).
	 */
	public static String searchPatients(HeadlessChromium browser, String familyName) throws Exception {
		openModule(browser, "ModulePatientSearch");
		// the parameters collapse after a search: a click on their header shows them again
		String typed = browser.await("(function() { var i = Array.from(document.querySelectorAll('input')).filter(function(e) { return e.offsetParent"
				+ " && e.labels && e.labels[0] && e.labels[0].textContent == 'Nachname'; })[0]; if (!i) { Array.from(document.querySelectorAll('.collapsible-header'))"
				+ ".filter(function(h) { return h.offsetParent && h.innerText.indexOf('Search parameters') >= 0; }).forEach(function(h) { h.click(); });"
				+ " return ''; } i.value = '" + familyName + "'; return i.value; })()", familyName);
		if (!familyName.equals(typed))
			throw new AssertionError("no family name field: " + errors(browser));
		// the search clears the rows of an earlier one when it starts
		browser.eval("Array.from(document.querySelectorAll('button')).filter(function(b) {"
				+ " return b.offsetParent && b.textContent.trim().endsWith('Search'); })[0].click(); ''");
		return browser.await("(function() { var rows = Array.from(document.querySelectorAll('tr.data-row')).filter(function(r) { return r.offsetParent; });"
				+ " if (rows.length) return rows.map(function(r) { return r.innerText.replace(/\\s+/g, ' ').trim(); }).join('\\n');"
				+ " return document.body.innerText.indexOf('No patient found') >= 0 ? '-' : ''; })()", null);
	}

	/** Selects the patient of the family and given name through 078's patient search; the header shows the patient. */
	public static void selectPatient(HeadlessChromium browser, String familyName, String givenName) throws Exception {
		searchPatients(browser, familyName);
		browser.eval("Array.from(document.querySelectorAll('tr.data-row .widget-cell > div')).filter(function(r) { return r.offsetParent && r.innerText.indexOf('"
				+ familyName + "') >= 0 && r.innerText.indexOf('" + givenName + "') >= 0; })[0].click(); ''");
		String header = browser.await("document.body.innerText.indexOf('" + givenName + " " + familyName + "') >= 0 ? 'selected' : ''", "selected");
		if (!"selected".equals(header))
			throw new AssertionError("patient " + givenName + " " + familyName + " not selected: " + errors(browser));
	}

	/**
	 * A headless Chromium whose pages record their uncaught errors (window.pageErrors), logged in as the user with the
	 * role through the web app's JWT log-in (an HTTP session of its own).
	 */
	public static HeadlessChromium browser(String user, String name, String role) throws Exception {
		return browser(page(), user, name, role);
	}

	/** As browser(user, name, role), on the web app of the host page (page() or licensedPage()). */
	public static HeadlessChromium browser(String page, String user, String name, String role) throws Exception {
		HeadlessChromium chromium = new HeadlessChromium();
		chromium.call("Page.enable", "{}");
		chromium.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.pageErrors = [];"
				+ " window.addEventListener('error', function(e) { window.pageErrors.push(String(e.message)); });"
				+ " window.consoleLines = []; ['log', 'info', 'warn', 'error'].forEach(function(l) { var f = console[l];"
				+ " console[l] = function() { window.consoleLines.push(l + ': ' + Array.prototype.join.call(arguments, ' ')); f.apply(console, arguments); }; });\"}");
		chromium.call("Page.navigate", "{\"url\":\"" + page.replace("HealthPortal.html", "index.html") + "\"}");
		chromium.await("document.readyState", "complete");
		String jwt = StsKeyStore.jwt(StsKeyStore.algorithm(), user, name, role);
		chromium.eval("window.loginStatus = ''; fetch('/rest/SamlAssertionLogin/login', {method: 'POST', headers: {'Content-Type': 'application/json'},"
				+ " body: JSON.stringify({jwtBase64: '" + jwt + "'})}).then(function(r) { window.loginStatus = String(r.status); }); ''");
		String status = chromium.await("window.loginStatus", null);
		if (!"200".equals(status))
			throw new IllegalStateException("log-in of " + user + " answered " + status);
		return chromium;
	}
}
