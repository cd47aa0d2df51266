package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server.EhrRS_CdaImpl;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdw.XdwEBPTest;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_EFA;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.gwt.module.documentsearch.DocumentSearchPageTest;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's document screens behind the licence check (WebAppTestServer.licensedEhrPortal()), in headless Chromium
 * after the log-in through the STS stand-in, for the patient Max Muster whom the HL7 v3 PIX/PDQ stand-in knows with
 * his local and XDS ids (XdsSourceTestData's patient) and whose documents the XDS registry/repository stand-in holds:
 * the case-record (EFA) search lists his case-record folders (one entry a purpose; at once where the configuration makes it
 * a target), the workflow search his workflows;
 * a listed document (a case record's consent, its folder opened) is signed through its context menu's signature popup
 * (the key store uploaded, then signed), its signature listed and checked from its menu (the check's popup names the
 * signer), and a spoilt signature refused.
 * His discharge summary (attested) and lab report (a scanned PDF, not attested), submitted through the XDS source
 * plug-in: listed by the document search at his selection (the lab report's entry reads the cells of the shipped layout:
 * its title as the link, type, creation date, author, institution, class, confidentiality, facility and practice
 * setting), the lab report's detail opened; an added filter of the PDF format finds it alone, one of a format he has none
 * of finds none; the unattested search lists it without the discharge summary; a lab report moved from its context menu
 * to Erika Muster is listed as hers. A listed document opened in the viewer's frame from its link (its title): the
 * discharge summary rendered as HTML, the lab report as PDF; and from its type icon one whose content the repository
 * lacks, answered with the portal's error popup. The texts of the portal (001's language/application/{en,de}/EllaLin.xml,
 * which the header's language chooser loads): the patient search, a patient's detail, the registration, the document
 * search at his selection, the document insert, the XDM import, the duplicate management and the workflow insert show their labels as English text and no key; the chooser switched to
 * German, the same screens show them in German. The duplicate management's query types read in English and in German, and
 * each finds the pairs it names (of the HL7 v3 PIX/PDQ stand-in: the Dopplingers, a pair of the local and another domain,
 * and the Zwillingers, a pair of the local domain). His KOS in the XDS-I viewer (opened from its link), with the DICOM 3D
 * viewer switched on: the viewer stand-in's Document list (the KOS clicked there posts its document to the viewer's
 * session), Close and Screenshot (JPEG documents appended to the KOS).
 * Otto Muster's reports of three creation times and two case records: the document list sorted by date, newest and oldest
 * first (the case records' folders by their last update times); two more case records: the case-record search sorted by
 * their folders' last update times; his KOS of a
 * series whose images its evidence lists out of instance-number order: the XDS-I viewer's thumbnails by instance number,
 * the list's preview the middle image.
 */
class EllaLinDocumentPageTest {

	private static final String BODY = "document.body.innerText";

	/** Whether the search screen's button shows. */
	private static final String SEARCH = "Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && b.textContent == 'Search')";

	/**
	 * Each screen: the navigation entry that opens it (English, German: the first element of the text, or the last where
	 * marked "last", e.g. the insert menu's "- Documents") and labels of the screen (English, German).
	 */
	private static final String[][][] SCREENS = {
			{ { "Patient search", "Patientensuche" }, { "Surname|Given name|Birth date|Search|Reset", "Nachname|Vorname|Geburtsdatum|Suchen|Zurücksetzen" } },
			{ { "Details", "Details" }, { "Name|Surname|Sex|Birth date", "Name|Nachname|Geschlecht|Geburtsdatum" } },
			{ { "Patient registration", "Patientenaufnahme" }, { "Surname|Given name|Save", "Nachname|Vorname|Speichern" } },
			{ { "Documents", "Dokumente" }, { "Search filter|Add filter|Document list|Entries per page", "Suchfilter|Filter hinzufügen|Dokumentenliste|Einträge pro Seite" } },
			{ { "Documents last", "Dokumente last" }, { "Choose a document|Upload|Submission set title", "Dokument auswählen|Hochladen|Titel der Einreichung" } },
			{ { "XDM import", "XDM-Import" }, { "Choose a file|Upload", "Datei auswählen|Hochladen" } },
			{ { "Duplicate management", "Dublettenverwaltung" }, { "Duplicate management|Query type|Search", "Dublettenverwaltung|Abfragetyp|Suchen" } },
			{ { "Workflows last", "Workflows last" }, { "New workflow|Workflow type", "Neuer Workflow|Workflow-Typ" } } };

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static UserLdapTestServer ldap;
	private static HeadlessChromium cdp;
	private static XdsRegistryStandIn registry;
	/** The address of the PACS (Orthanc) of the XDS consumer's WADO endpoint PACS1, once a test started it (pacs()). */
	private static String pacs;
	/** The HL7 v3 PIX/PDQ stand-in of the last standIns. */
	private static V3ManagerStandIn pixPdq;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(WebAppTestServer.licensedEhrPortal() != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		// Max Muster, Erika Muster whom a document is moved to, and Otto Muster of the dated reports and the KOS of unordered images
		registry = standIns(cfg, new String[] { "4711", "Max", "M", "19700101" }, new String[] { "4712", "Erika", "F", "19750505" },
				new String[] { "4713", "Otto", "M", "19800303" });
		app = cfg.webApp();

		// his documents, as the portal's insert screens submit them
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", caseRecord("E100", "Knee surgery"));
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", caseRecord("E300", "Rehabilitation after knee surgery"));
		List<WorkflowDefinition> definitions = XdwEBPTest.definitions(app, user);
		app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(XdsSourceTestData.patient(), XdwEBPTest.workflow(definitions.get(0), "1.2.3.4.9.77.1")));
		app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(XdsSourceTestData.patient(), XdwEBPTest.workflow(definitions.get(1), "1.2.3.4.9.77.2")));
		// his discharge summary (attested) and lab report (not attested), as the XDS source plug-in submits them
		submit(user, "1.2.3.4.9.78.1");
		// potential duplicates (the same surname, sex and birth): Dora Dopplinger of the local domain and Doris of another, two
		// Zwillingers of the local domain
		EllaLinPatientPageTest.patient(pixPdq, "H-900", "1.2.3.4.1", "Dopplinger", "Dora", "F", "19600606");
		EllaLinPatientPageTest.patient(pixPdq, "W-900", "1.2.3.5.1", "Dopplinger", "Doris", "F", "19600606");
		EllaLinPatientPageTest.patient(pixPdq, "H-901", "1.2.3.4.1", "Zwillinger", "Zeno", "M", "19800808");
		EllaLinPatientPageTest.patient(pixPdq, "H-902", "1.2.3.4.1", "Zwillinger", "Zacharias", "M", "19800808");
	}

	/**
	 * The document screens' stand-ins on free ports of the configuration (the STS, the HL7 v3 PIX/PDQ stand-in, the XDS
	 * registry/repository, returned), and the Musters fed to the PIX/PDQ stand-in with their local and XDS ids (id, given
	 * name, sex, birth date; 4711 Max is XdsSourceTestData's patient).
	 */
	static XdsRegistryStandIn standIns(EhrBaseTestCfg cfg, String[]... musters) throws Exception {
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		XdsRegistryStandIn registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());

		for (String[] p : musters)
			EllaLinPatientPageTest.patient(pixPdq, p[0], "1.2.3.4.1", "Muster", p[1], p[2], p[3], "X" + p[0], "1.2.3.4.2");
		return registry;
	}

	/**
	 * His discharge summary (Medical Summaries), attested by its legal authenticator, and a lab report (a scanned PDF, unique id
	 * given, its author Dr. Anna Berger), not attested.
	 */
	static void submit(HttpClient user, String uniqueId) throws Exception {
		EhrRS_CdaImpl cda = XdsSourceTestData.cda(WebAppLogIn.sessionId(user));
		SourceSubmissionClientDto reports = XdsSourceTestData.dischargeSummary(cda);
		reports.getDocuments().get(0).setLegalAuthenticator("1^Doe^Jane^^^^^^&1.2.3.4.5.6&ISO");
		DocumentClientDto lab = XdsSourceTestData.labReportPdf(cda, uniqueId);
		lab.setLegalAuthenticator(null);
		lab.getAuthor().get(0).setPerson("^Berger^Anna^^^Dr.");
		lab.getFormatCode().setNodeRepresentation("urn:ihe:iti:xds-sd:pdf:2008");
		lab.getFormatCode().setValue("Scanned Documents (PDF)");
		reports.getDocuments().add(lab);
		XdsSourceTestData.source(WebAppLogIn.sessionId(user)).submit(new XdsSrcSubmitReq(XdsSourceTestData.patient(), reports));
	}

	@AfterAll
	static void stop() throws Exception {
		if (cdp != null) cdp.close();
		if (cfg != null) cfg.close();
		if (ldap != null) ldap.stop();
	}

	/** The case-record folder of the purpose, as the EFA insert screen sends it: its codes the purpose and the EFA type code. */
	private static EFACreateRq caseRecord(String purpose, String consent) {
		FolderClientDto folder = new FolderClientDto();
		folder.setName("Case record " + purpose);
		folder.setDescription(consent);
		folder.setCodeList(new ArrayList<>(List.of(code(purpose, "1.2.276.0.76.3.1.81.81.1"), code("34133-9", "2.16.840.1.113883.6.1"))));
		folder.setCreateFolder(true);
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.setFolder(folder);
		submission.setDocuments(new ArrayList<>());
		EFACreateRq rq = new EFACreateRq();
		rq.setPatient(XdsSourceTestData.patient());
		rq.setSrcSubmission(submission);
		rq.setConsent(consent);
		return rq;
	}

	private static IHEClassificationClientDto code(String code, String scheme) {
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(code);
		classification.setValue(code);
		classification.setSchema(new String[] { scheme });
		return classification;
	}

	/** The licensed portal after JaneDoe's log-in, once its navigation shows. */
	private static void logIn() throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + WebAppTestServer.licensedEhrPortal().url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('Role: Doctor') && " + BODY + ".includes('Patient search') && " + BODY + ".includes('XDM import') ? 'yes' : ''", "yes");
	}

	/** The licensed portal after JaneDoe's log-in, with Max Muster found by the patient search and selected. */
	private static void logInAndSelectThePatient() throws Exception {
		logInAndSelectMuster("Max");
	}

	/** The licensed portal after JaneDoe's log-in, with the Muster of the given name found by the patient search and selected. */
	private static void logInAndSelectMuster(String givenName) throws Exception {
		logIn();
		click("Patient search");
		selectMuster(givenName);
		cdp.await(BODY + ".includes('Document list') ? 'yes' : ''", "yes");
		// 25 documents a page
		cdp.eval("{ const s = Array.from(document.querySelectorAll('select')).filter(s => Array.from(s.options).some(o => o.value == '25') && s.offsetParent)[0];"
				+ "s.value = '25'; s.dispatchEvent(new Event('change')); '' }");
	}

	/** The patient search of the surname Muster, the one of the given name picked from the list. */
	private static void selectMuster(String givenName) throws Exception {
		cdp.await("document.getElementById('1') && document.getElementById('1').offsetParent ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Muster';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'Search')[0].click(); ''");
		cdp.await(BODY + ".split('Patient list').pop().includes('" + givenName + "') ? 'yes' : ''", "yes");
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == '" + givenName + "').pop().click(); ''");
	}

	/** Clicks the shown innermost element of the text (a menu entry's after its "- "). */
	private static void click(String text) throws Exception {
		cdp.eval(shown(text) + "[0].click(); ''");
	}

	/** Clicks the last shown button of the text. */
	private static void button(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == '" + text + "').pop().click(); ''");
	}

	/** The entries of the result list (after its last "Document list"). */
	private static String list(String awaited) throws Exception {
		String list = BODY + ".split('Document list').pop()";
		return cdp.await(list + ".includes('" + awaited + "') ? " + list + " : ''", null);
	}

	@Test
	void theCaseRecordAndWorkflowSearchesListThePatientsFoldersAndWorkflows() throws Exception {
		logInAndSelectThePatient();
		click("Case record");
		cdp.await(BODY + ".includes('Case records') && " + SEARCH + " ? 'yes' : ''", "yes");
		button("Search");
		// one entry for each purpose of his case records, the consents in them
		String folders = list("E300");
		assertTrue(folders.contains("E100") && folders.split("Details").length == 3 && !folders.contains("XDW"), cdp.eval(BODY));

		click("Workflows");
		cdp.await(BODY + ".includes('Workflow type') && " + SEARCH + " ? 'yes' : ''", "yes");
		button("Search");
		// his two workflow documents (the configured format code), not the consents
		String workflows = list("Tele-consultation workflow");
		assertTrue(workflows.contains("Referral workflow") && workflows.split("Details").length == 3 && !workflows.contains("EFA consent"), cdp.eval(BODY));
	}

	@Test
	void theCaseRecordSearchRunsAtOnceWhereTheConfigurationMakesItATarget() throws Exception {
		EllaLinApp.configure(Map.of("EFAReportTarget", "true"));
		try {
			logInAndSelectThePatient();
			click("Case record");
			cdp.await(BODY + ".includes('Case records') && " + SEARCH + " ? 'yes' : ''", "yes");
			// his case records listed without pressing Search
			String folders = list("E300");
			assertTrue(folders.contains("E100") && folders.split("Details").length == 3, cdp.eval(BODY));
		} finally {
			EllaLinApp.configure(Map.of("EFAReportTarget", "false"));
		}
	}

	/** Opens the context menu of the listed document of the text (a contextmenu event on its type icon, not on a folder's tree line). */
	private static void contextMenu(String text) throws Exception {
		String icon = "'[class^=report-]:not(.report-tree-line)'";
		cdp.eval("let e = Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == '" + text + "').pop();"
				+ "while (!e.querySelector(" + icon + ")) e = e.parentElement; e.querySelector(" + icon + ").dispatchEvent(new MouseEvent('contextmenu', { bubbles: true })); ''");
	}

	@Test
	void aListedDocumentIsSignedThroughTheSignaturePopupAndItsSignatureChecked() throws Exception {
		Path p12 = Files.createTempDirectory("dsg").resolve("dsg.p12");
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "dsg", "-keyalg", "RSA",
				"-dname", "CN=Jane Doe, O=Hospital", "-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start().waitFor());
		logInAndSelectThePatient();
		// his case record E100's consent, in its folder (opened from its description)
		list("Knee surgery");
		click("Knee surgery");
		list("EFA consent");
		contextMenu("EFA consent");
		cdp.await("Array.from(document.querySelectorAll('*')).some(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim() == 'Sign') ? 'yes' : ''", "yes");
		click("Sign");
		// the signature popup: purpose, alias, password and the key store, uploaded, then the document signed
		cdp.await("document.querySelector('input[type=file]') && document.querySelector('input[type=password]') ? 'yes' : ''", "yes");
		int root = cdp.call("DOM.getDocument", "{}").getAsJsonObject("result").getAsJsonObject("root").get("nodeId").getAsInt();
		int input = cdp.call("DOM.querySelector", "{\"nodeId\":" + root + ",\"selector\":\"input[type=file]\"}").getAsJsonObject("result").get("nodeId").getAsInt();
		cdp.call("DOM.setFileInputFiles", "{\"nodeId\":" + input + ",\"files\":[\"" + p12 + "\"]}");
		cdp.eval("const pw = document.querySelector('input[type=password]'); pw.value = 'secret';"
				+ "let f = pw; while (!f.querySelector('select')) f = f.parentElement; f.querySelector('select').selectedIndex = 1; f.querySelector('select').dispatchEvent(new Event('change'));"
				+ "f.querySelector('input[type=text]').value = 'dsg'; ''");
		button("Upload");
		String signed = cdp.await(BODY + ".includes('The submission was successful.') ? " + BODY + " : ''", null);
		assertTrue(signed.contains("The submission was successful."), cdp.eval(BODY));

		// the patient's documents now hold the signature (its class; its title the code of its purpose, Author's Signature), which
		// the XDS consumer lists
		logInAndSelectThePatient();
		// (the signed consent in its folder, opened)
		list("Knee surgery");
		click("Knee surgery");
		String listed = list("Digital Signature");
		assertTrue(listed.contains("1.2.840.10065.1.12.1.1"), cdp.eval(BODY));
		// the signed document's menu (of the listed documents' menus the only one) offers the signature check
		String menus = "document.querySelectorAll('[class^=report-]').forEach(i => i.dispatchEvent(new MouseEvent('contextmenu', { bubbles: true }))); ";
		cdp.eval(menus + "''");
		assertEquals("yes", cdp.await(BODY + ".includes('Verify signature') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		// the check's popup: the signer's principal (the first name of the key's subject) and the signing time
		click("Verify signature");
		String check = cdp.await(BODY + ".includes('Integrity valid!') ? " + BODY + ".split('x500 Principal:').pop() : ''", null);
		assertTrue(check.trim().startsWith("Jane Doe") && check.matches("(?s).*Signature Time:\\s*\\d{4}-.*"), cdp.eval(BODY));
		// the signed document checked against the signature's XAdES and certificate
		button("verify unmodified");
		assertEquals("yes", cdp.await(BODY + ".includes('Document valid!') ? 'yes' : ''", "yes"), cdp.eval(BODY));

		// a signature whose value was spoilt at the repository does not verify
		button("close");
		String uid = registry.documents.keySet().stream().filter(u -> new String(registry.documents.get(u)).contains("SignatureValue")).findFirst().get();
		String xades = new String(registry.documents.get(uid), StandardCharsets.UTF_8);
		int value = xades.indexOf('>', xades.indexOf("SignatureValue")) + 1;
		registry.documents.put(uid, (xades.substring(0, value) + (xades.charAt(value) == 'A' ? 'B' : 'A') + xades.substring(value + 1)).getBytes(StandardCharsets.UTF_8));
		cdp.eval(menus + "''");
		cdp.await(BODY + ".includes('Verify signature') ? 'yes' : ''", "yes");
		click("Verify signature");
		assertEquals("yes", cdp.await(BODY + ".includes('Integrity INVALID!') ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}

	/** Clicks the action (an innermost element's text) of the listed document whose entry holds the text. */
	private static void entry(String text, String action) throws Exception {
		cdp.eval("{ let e = Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == '" + text + "').pop();"
				+ "const a = x => Array.from(x.querySelectorAll('*')).filter(c => c.childElementCount == 0 && c.textContent.trim() == '" + action + "');"
				+ "while (a(e).length == 0) e = e.parentElement; a(e)[0].click(); '' }");
	}

	@Test
	void theDocumentSearchListsThePatientsDocumentsAndADocumentsDetailOpens() throws Exception {
		logInAndSelectThePatient();
		// the document search at his selection lists his documents: lab report, discharge summary, case records (their folders), workflows
		String documents = list("Laboratory report");
		assertTrue(documents.contains("Discharge summary") && documents.contains("Referral workflow") && documents.contains("Case record E100"), cdp.eval(BODY));
		// the lab report's row (the shipped layout): its title as the link, type, creation date; author, institution, class;
		// confidentiality, healthcare facility, practice setting
		String row = cdp.eval("{ let e = Array.from(document.querySelectorAll('.hyperlink')).filter(l => l.textContent == 'Laboratory report').pop();"
				+ " while (e.rows?.length != 3) e = e.parentElement; Array.from(e.rows).map(r => Array.from(r.cells).map(c => c.innerText.trim()).join('|')).join('\\n') }");
		assertTrue(row.matches("Laboratory report\\|Dr\\. Berger Anna\\|normal\\nLaboratory report\\|Hospital\\|Hospital\\n\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d\\|"
				+ "Summary of episode note\\|General medicine"), row);
		// the lab report's detail: its metadata
		entry("Laboratory report", "Details");
		String detail = cdp.await(BODY + ".includes('Submission set') && " + BODY + ".includes('Laboratory report') ? " + BODY + " : ''", null);
		assertTrue(detail.contains("Scanned Documents (PDF)") && detail.contains("application/pdf"), cdp.eval(BODY));
	}

	/**
	 * Erika's night report, created at 02:30 UTC on 15 January 2025, listed in a browser in St. John's (UTC-03:30): its
	 * creation time reads 23:00 of the day before.
	 */
	@Test
	void aDocumentsCreationTimeReadsInTheBrowsersHalfHourZone() throws Exception {
		submitFor("Erika", "4712", null, report -> {
			report.setUniqueId("1.2.3.4.9.82.1");
			report.setName("Night report");
			report.setCreationTime("20250115023000");
		});
		logIn();
		cdp.call("Emulation.setTimezoneOverride", "{\"timezoneId\":\"America/St_Johns\"}");
		click("Patient search");
		selectMuster("Erika");
		list("Night report");
		String row = cdp.eval("{ let e = Array.from(document.querySelectorAll('.hyperlink')).filter(l => l.textContent == 'Night report').pop();"
				+ " while (e.rows?.length != 3) e = e.parentElement; e.innerText }");
		assertTrue(row.contains("14.01.2025 23:00"), row);
	}

	/** Opens the listed document whose entry holds the text (a click on its type icon). */
	private static void open(String text) throws Exception {
		cdp.eval("{ let e = Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == '" + text + "').pop();"
				+ "while (!e.querySelector('[class^=report-]')) e = e.parentElement; const i = e.querySelector('[class^=report-]');"
				+ "['mousedown', 'mouseup', 'click'].forEach(t => i.dispatchEvent(new MouseEvent(t, { bubbles: true, button: 0 }))); '' }");
	}

	/** Opens the listed document of the title (a click on its entry's link, which reads the title). */
	private static void link(String title) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('.hyperlink')).filter(l => l.offsetParent && l.textContent == '" + title + "').pop().click(); ''");
	}

	/** Once the viewer's frame has loaded: the content type and text of the frame's document; on an error: the page's text. */
	private static String viewer() throws Exception {
		String frame = "(Array.from(document.querySelectorAll('iframe')).filter(f => f.offsetParent && f.src.includes('LoaderServlet')).pop() || {}).contentDocument";
		return cdp.await(BODY + ".includes('The server could not answer the request.') ? " + BODY + " : " + frame + "?.URL.includes('LoaderServlet') && " + frame + ".readyState == 'complete' ? "
				+ frame + ".contentType + ' ' + " + frame + ".body.innerText : ''", null);
	}

	@Test
	void aListedDocumentIsViewed() throws Exception {
		logInAndSelectThePatient();
		list("Laboratory report");
		// his discharge summary, a CDA, opened from its link: rendered as HTML, its title and patient
		link("Discharge summary");
		String summary = viewer();
		assertTrue(summary.startsWith("text/html") && summary.contains("Discharge summary") && summary.contains("Max Muster"), summary);
		// back to his documents: the lab report, a PDF, shown as PDF in the viewer's frame
		cdp.eval("history.back(); ''");
		list("Laboratory report");
		// (its response held on its way to the frame and read there: the loader serves the retrieved document once)
		cdp.call("Fetch.enable", "{\"patterns\":[{\"urlPattern\":\"*loadPreLoadedDoc*\",\"requestStage\":\"Response\"}]}");
		link("Laboratory report");
		String held = cdp.event("Fetch.requestPaused").getAsJsonObject("params").get("requestId").getAsString();
		JsonObject pdf = cdp.call("Fetch.getResponseBody", "{\"requestId\":\"" + held + "\"}").getAsJsonObject("result");
		cdp.call("Fetch.continueRequest", "{\"requestId\":\"" + held + "\"}");
		cdp.call("Fetch.disable", "{}");
		assertEquals("%PDF-1.4 lab report", new String(Base64.getDecoder().decode(pdf.get("body").getAsString()), StandardCharsets.US_ASCII));
		assertEquals("application/pdf", viewer().trim());
		// the lab reports' content gone from the repository: the portal's error, the repository's answer in its details
		Map<String, byte[]> pdfs = new HashMap<>(registry.documents);
		pdfs.values().removeIf(d -> !new String(d, StandardCharsets.US_ASCII).startsWith("%PDF"));
		registry.documents.keySet().removeAll(pdfs.keySet());
		try {
			cdp.eval("history.back(); ''");
			list("Laboratory report");
			open("Laboratory report");
			assertTrue(viewer().contains("The server could not answer the request."), cdp.eval(BODY));
			button("Details >>");
			assertTrue(cdp.eval("Array.from(document.querySelectorAll('textarea')).filter(t => t.offsetParent).pop().value").contains("XDSMissingDocument"), cdp.eval(BODY));
		} finally {
			registry.documents.putAll(pdfs);
		}
	}

	/** Adds a filter of the format (its display name) through "add" and searches with it ("save+search"); gives the filter's name. */
	private static String searchWithFormatFilter(String format) throws Exception {
		String name = "F" + System.nanoTime() % 1000000000L;
		button("Add filter");
		String visible = "Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.offsetParent && e.textContent.trim() == ";
		cdp.await(visible + "'Format').length ? 'yes' : ''", "yes");
		cdp.eval(visible + "'Format')[0].click(); ''");
		cdp.await(visible + "'" + format + "').length ? 'yes' : ''", "yes");
		// the format moved to the chosen ones, the filter named (a name not yet saved)
		assertEquals("ok", cdp.eval("try { " + visible + "'" + format + "')[0].click(); Array.from(document.querySelectorAll('.itemSelectorRight')).filter(e => e.offsetParent)[0].click();"
				+ "Array.from(document.querySelectorAll('input[maxlength=\\'20\\']')).filter(e => e.offsetParent)[0].value = '" + name + "'; 'ok' } catch (x) { 'ERR ' + x }"));
		button("Save and search");
		return name;
	}

	/**
	 * With the DICOM 3D viewer switched on for the test (Document Display / Dicom: the web app's viewer stand-in as its
	 * start, control and stop URLs, Orthanc's WADO as JPEG as its screenshot server), Erika's and then his KOS of a study
	 * of two images at PACS1 (Orthanc), opened in the XDS-I viewer, its study ticked, "3D": the viewer's frame, across the
	 * window's width, shows the study's instances posted to its session; its Document list shows the patient's documents
	 * in a popup of an opaque background, the KOS clicked there posts its document to the session (title, unique id,
	 * repository, endpoint and the AET discovery service), its Close returns to the XDS-I viewer, and his viewer's Screenshot (opened
	 * again, the KOS's unique id typed) appends two JPEG documents to the KOS.
	 */
	@Test
	void aKosInTheXdsiViewersOutsideViewerIsClosedListsTheDocumentsAndGetsScreenshots() throws Exception {
		String pacs = pacs();
		// Erika's KOS and his (given name, local id, the KOS's unique id: that of its study)
		String[][] muster = { { "Erika", "4712", "1.2.3.9.61" }, { "Max", "4711", "1.2.3.9.60" } };
		for (String[] m : muster) {
			DocumentSearchPageTest.feed(pacs, "X" + m[1], m[2], "40x30", "36x24");
			byte[] bytes = HealthPortalTestPages.kos("X" + m[1], m[2], "PACS1", 2);
			submitFor(m[0], m[1], null, document -> kos(document, m[2], "CT - Knee study", bytes));
		}
		String viewer = app.url("/viewerstandin/SpiritGwtViewer");
		EllaLinApp.configure(Map.of("Dicom 3D active", "true", "Dicom 3D start URL", "../viewerstandin/SpiritGwtViewer", "Dicom 3D control URL", viewer + "/control",
				"Dicom 3D stop URL", viewer + "/event", "Dicom 3D screenshot server", pacs + "/wado?requestType=WADO&contentType=image/jpeg"));
		try {
			for (String[] m : muster) {
				logInAndSelectMuster(m[0]);
				list("CT - Knee study");
				link("CT - Knee study");
				String study = "Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent)";
				cdp.await(BODY + ".includes('Image viewer') && " + study + ".length ? 'yes' : ''", "yes");
				cdp.eval(study + "[0].click(); ''");
				cdp.await(SHOWN_3D, "yes");
				button("3D");
				// the patient's documents in the popup, shown (his: the discharge summary and the lab report), opaque over the
				// viewer, whose frame spans the window's width (but for the few pixels of the portal's emptied navigation cells)
				viewerButton("Document list", m[2]);
				String popup = "Array.from(document.querySelectorAll('.gwt-DecoratedPopupPanel')).filter(p => p.innerText.includes('CT - Knee study'))[0]";
				String documents = cdp.await(popup + " && " + popup + ".querySelector('div[style*=overflow]').offsetHeight > 0 ? " + popup + ".innerText : ''", null);
				assertTrue(m[0].equals("Erika") || documents.contains("Discharge summary") && documents.contains("Laboratory report"), documents + cdp.eval(BODY));
				assertEquals("yes", cdp.eval("(w => document.documentElement.clientWidth - w < 5 ? 'yes' : w + ' of ' + document.documentElement.clientWidth)"
						+ "(document.getElementById('3DFrame').offsetWidth)"));
				assertEquals("rgb(255, 255, 255)", cdp.eval("getComputedStyle(" + popup + ").backgroundColor"));
				// the KOS clicked there: its document posted to the viewer's session with the AET discovery service, no error
				cdp.eval("Array.from(" + popup + ".querySelectorAll('.hyperlink')).filter(l => l.textContent == 'CT - Knee study')[0].click(); ''");
				String compare = "['title', 'documentUniqueId', 'repositoryUniqueId', 'endpoint', 'aetDiscoveryService'].map(p => Array.from(d.querySelectorAll('#parameters tr'))"
						+ ".filter(r => r.cells[0].textContent == p).map(r => r.cells[1].textContent).join()).join('|')";
				assertEquals("CT - Knee study|" + m[2] + "|1.2.3.4.5|" + registry.url() + "|http://localhost:8080/viewerstandin/SpiritGwtViewer/aetdiscovery",
						cdp.await("(d => d && d.body.innerText.includes('xdsi') ? " + compare + " : '')(" + FRAME + ")", null), cdp.eval(BODY));
				assertFalse(cdp.eval(BODY).contains("The server could not answer the request."), cdp.eval(BODY));
				cdp.eval("Array.from(" + popup + ".querySelectorAll('button')).filter(b => b.textContent == 'X')[0].click(); ''");
				// closed: the XDS-I viewer again
				viewerButton("Close", m[2]);
				assertEquals("yes", cdp.await("!document.getElementById('3DFrame') && " + BODY + ".includes('Image viewer') && " + SHOWN_3D, "yes"), cdp.eval(BODY));
			}
			// the screenshots of his KOS's two images, appended to it as JPEG documents
			button("3D");
			viewerButton("Screenshot", "1.2.3.9.60");
			String kosEntry = registry.objects.values().stream().filter(o -> "1.2.3.9.60".equals(XdsRegistryStandIn.identifier(o, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")))
					.findFirst().get().getAttribute("id");
			List<String> appended = new ArrayList<>();
			for (int i = 0; i < 100 && appended.size() < 2; i++) {
				Thread.sleep(200);
				appended = HealthPortalTestPages.appendedJpegs(registry, kosEntry);
			}
			assertEquals(2, appended.size(), cdp.eval(BODY));
			Set<String> sizes = new HashSet<>();
			for (String jpeg : appended) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(registry.documents.get(jpeg)));
				sizes.add(image.getWidth() + "x" + image.getHeight());
			}
			assertEquals(Set.of("40x30", "36x24"), sizes);
		} finally {
			EllaLinApp.configure(Map.of("Dicom 3D active", "false", "Dicom 3D start URL", "", "Dicom 3D control URL", "", "Dicom 3D stop URL", "", "Dicom 3D screenshot server", ""));
		}
	}

	/** The PACS of the XDS consumer's WADO endpoint PACS1 (DocumentSearchPageTest.pacs), started and deployed at the first call. */
	private static String pacs() throws Exception {
		if (pacs == null) {
			pacs = DocumentSearchPageTest.pacs(cfg);
			cfg.deploy();
		}
		return pacs;
	}

	/**
	 * Submits the document of the discharge summary's submission (set as the script sets it) for the Muster of the given name and
	 * local id (XDS id X and it), in the folder (none for null).
	 */
	private static void submitFor(String givenName, String id, FolderClientDto folder, java.util.function.Consumer<DocumentClientDto> document) throws Exception {
		String session = WebAppLogIn.sessionId(WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor"));
		SourceSubmissionClientDto submission = XdsSourceTestData.dischargeSummary(XdsSourceTestData.cda(session));
		document.accept((DocumentClientDto) submission.getDocuments().get(0));
		submission.setFolder(folder);
		XdsSourceTestData.source(session).submit(new XdsSrcSubmitReq(muster(givenName, id), submission));
	}

	/** XdsSourceTestData's patient as the Muster of the given name and local id (XDS id X and it). */
	private static EhrPatientClientDto muster(String givenName, String id) {
		EhrPatientClientDto patient = XdsSourceTestData.patient();
		patient.setGivenName(givenName);
		patient.getPid().get(0).setPatientID(id);
		patient.getPid().get(1).setPatientID("X" + id);
		return patient;
	}

	/** Makes the document a KOS (DICOM) of the unique id (its study's) and title, of an imaging type, of the bytes. */
	private static void kos(DocumentClientDto kos, String uniqueId, String title, byte[] bytes) {
		kos.setUniqueId(uniqueId);
		kos.setName(title);
		kos.getTypeCode().setNodeRepresentation("18748-4");
		kos.getTypeCode().setValue("Diagnostic imaging study");
		kos.setMimeType("application/dicom");
		kos.getFormatCode().setNodeRepresentation("1.2.840.10008.5.1.4.1.1.88.59");
		kos.getFormatCode().setValue("Key Object Selection Document");
		kos.getFormatCode().setSchema(new String[] { "1.2.840.10008.2.6.1" });
		kos.setBytes(bytes);
	}

	/** The titles of the listed reports (of "Report 20"), in their order. */
	private static final String REPORTS = "Array.from(document.querySelectorAll('.hyperlink')).filter(l => l.offsetParent && l.textContent.startsWith('Report 20')).map(l => l.textContent).join('|')";

	/** Chooses the document list's sort of the text; what the expression reads of the list, once it is that awaited. */
	private static String sorted(String sort, String entries, String awaited) throws Exception {
		cdp.eval("{ const s = Array.from(document.querySelectorAll('select')).filter(s => s.offsetParent && Array.from(s.options).some(o => o.text == '" + sort + "'))[0];"
				+ " s.selectedIndex = Array.from(s.options).findIndex(o => o.text == '" + sort + "'); s.dispatchEvent(new Event('change')); '' }");
		return cdp.await(entries, awaited);
	}

	/**
	 * Otto's reports of 2021, 2019 and 2023, submitted in that order, and his case records E500 and E600, made a second after
	 * each other: sorted by date, newest first and oldest first, the reports by creation time, the case records' folders by
	 * their last update time; the viewer's next goes by date.
	 */
	@Test
	void theDocumentListSortedByDateListsTheDocumentsNewestOrOldestFirst() throws Exception {
		for (String year : new String[] { "2021", "2019", "2023" })
			submitFor("Otto", "4713", null, report -> {
				report.setUniqueId("1.2.3.4.9.79." + year);
				report.setName("Report " + year);
				report.setCreationTime(year + "0601120000");
			});
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		for (String purpose : new String[] { "E500", "E600" }) {
			EFACreateRq rq = caseRecord(purpose, "Check-up");
			rq.setPatient(muster("Otto", "4713"));
			app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", rq);
			Thread.sleep(1100);
		}
		logInAndSelectMuster("Otto");
		list("Report 2019");
		String folders = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && / Case record E[56]00$/.test(e.textContent))"
				+ ".map(e => e.textContent.slice(-4)).join('|')";
		assertEquals("Report 2019|Report 2021|Report 2023", sorted("Date, oldest first", REPORTS, "Report 2019|Report 2021|Report 2023"), cdp.eval(BODY));
		assertEquals("E500|E600", cdp.await(folders, "E500|E600"), cdp.eval(BODY));
		assertEquals("Report 2023|Report 2021|Report 2019", sorted("Date, newest first", REPORTS, "Report 2023|Report 2021|Report 2019"), cdp.eval(BODY));
		assertEquals("E600|E500", cdp.await(folders, "E600|E500"), cdp.eval(BODY));
		// the viewer's next, from the newest report (its navigation's "date  title"): the next older
		String shown = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && /^\\d\\d\\.\\d\\d\\.\\d{4}.*\\sReport 20\\d\\d$/"
				+ ".test(e.textContent)).map(e => e.textContent.split(' ').pop()).join('|')";
		link("Report 2023");
		assertEquals("2023", cdp.await(shown, "2023"), cdp.eval(BODY));
		button(">");
		assertEquals("2021", cdp.await(shown, "2021"), cdp.eval(BODY));
	}

	/**
	 * Otto's case records E700 and E800, made a second after each other, then a letter added to E700's folder (as the insert
	 * screen adds one to a chosen folder): the case-record search sorted by date orders them by their folders' last update
	 * times, oldest first E800, E700, newest first E700, E800.
	 */
	@Test
	void theCaseRecordSearchSortedByDateListsTheFoldersByTheirLastUpdateTime() throws Exception {
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		String e700 = "urn:uuid:" + java.util.UUID.randomUUID();
		for (String purpose : new String[] { "E700", "E800" }) {
			EFACreateRq rq = caseRecord(purpose, "Check-up");
			rq.setPatient(muster("Otto", "4713"));
			rq.getSrcSubmission().getFolder().setUUID(purpose.equals("E700") ? e700 : null);
			app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", rq);
			Thread.sleep(1100);
		}
		FolderClientDto folder = new FolderClientDto();
		folder.setUUID(e700);
		submitFor("Otto", "4713", folder, letter -> letter.setUniqueId("1.2.3.4.9.81.1"));
		logInAndSelectMuster("Otto");
		click("Case record");
		cdp.await(BODY + ".includes('Case records') && " + SEARCH + " ? 'yes' : ''", "yes");
		button("Search");
		list("E800");
		String records = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && /^E[78]00$/.test(e.textContent))"
				+ ".map(e => e.textContent).join('|')";
		assertEquals("E800|E700", sorted("Date, oldest first", records, "E800|E700"), cdp.eval(BODY));
		assertEquals("E700|E800", sorted("Date, newest first", records, "E700|E800"), cdp.eval(BODY));
	}

	/**
	 * Otto's KOS of a CT series whose three images its evidence lists out of their instance numbers' order (3, 1, 2): the
	 * XDS-I viewer opened from its link shows the thumbnails by instance number, and its preview in the list (Preview for
	 * all) is the middle one.
	 */
	@Test
	void theXdsiViewerShowsASeriesByInstanceNumberAndPreviewsTheMiddleImage() throws Exception {
		DocumentSearchPageTest.feed(pacs(), "X4713", "1.2.3.9.62", "40x30", "36x24", "20x20");
		byte[] bytes = HealthPortalTestPages.kos("X4713", "1.2.3.9.62", "PACS1", 3, 3, 1, 2);
		submitFor("Otto", "4713", null, document -> kos(document, "1.2.3.9.62", "CT - Spine study", bytes));
		String objectUid = "decodeURIComponent(i.src).match(/objectUID=([0-9.]+)/)[1]";
		EllaLinApp.configure(Map.of("Preview for all", "true"));
		try {
			logInAndSelectMuster("Otto");
			list("CT - Spine study");
			// the KOS's preview (60 x 60)
			String preview = "Array.from(document.querySelectorAll('img')).filter(i => i.offsetParent && i.src.includes('rows=60')).map(i => " + objectUid + ").join('|')";
			assertEquals("1.2.3.9.62.1.3", cdp.await(preview, "1.2.3.9.62.1.3"), cdp.eval(BODY));
		} finally {
			EllaLinApp.configure(Map.of("Preview for all", "false"));
		}
		// the viewer's thumbnails (64 x 64)
		link("CT - Spine study");
		String thumbnails = "Array.from(document.querySelectorAll('img')).filter(i => i.offsetParent && i.src.includes('rows=64')).map(i => " + objectUid + ").join('|')";
		assertEquals("1.2.3.9.62.1.2|1.2.3.9.62.1.3|1.2.3.9.62.1.1", cdp.await(thumbnails, "1.2.3.9.62.1.2|1.2.3.9.62.1.3|1.2.3.9.62.1.1"), cdp.eval(BODY));
	}

	/** Whether the XDS-I viewer's 3D button shows. */
	private static final String SHOWN_3D = "Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && b.textContent == '3D') ? 'yes' : ''";

	/** The document of the DICOM 3D viewer's frame. */
	private static final String FRAME = "document.getElementById('3DFrame').contentDocument";

	/**
	 * Clicks the viewer's button of the text (the KOS's unique id typed beside it), once the viewer shows it with the
	 * study's instances or the KOS's document (the test's KOS's unique id is its study's).
	 */
	private static void viewerButton(String text, String kos) throws Exception {
		assertEquals("yes", cdp.await("(d => d && d.body.innerText.includes('" + kos + "') && Array.from(d.querySelectorAll('button')).some(b => b.offsetParent"
				+ " && b.textContent == '" + text + "') ? 'yes' : '')(document.getElementById('3DFrame')?.contentDocument)", "yes"), cdp.eval(FRAME + ".body.innerText"));
		cdp.eval(FRAME + ".getElementById('documentUniqueId').value = '" + kos + "'; Array.from(" + FRAME + ".querySelectorAll('button')).filter(b => b.textContent == '"
				+ text + "')[0].click(); ''");
	}

	@Test
	void theAdvancedSearchFindsTheDocumentsOfAFormatAndNoneOfAnother() throws Exception {
		logInAndSelectThePatient();
		list("Laboratory report");
		// a filter of the scanned PDFs' format: his lab report, not his discharge summary or workflows
		List<String> saved = new ArrayList<String>();
		try {
			saved.add(searchWithFormatFilter("Scanned Documents (PDF)"));
			String list = BODY + ".split('Document list').pop()";
			String found = cdp.await("!" + list + ".includes('Referral workflow') && " + list + ".includes('Laboratory report') ? " + list + " : ''", null);
			assertTrue(found.contains("Laboratory report") && !found.contains("Discharge summary"), cdp.eval(BODY));
			// a filter of a format none of his documents has finds none
			saved.add(searchWithFormatFilter("CDA Laboratory Report"));
			assertEquals("yes", cdp.await(BODY + ".includes('No document found') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		} finally {
			// the saved filters (UserConfigurationServiceImpl's folder of the user's filters) removed again
			for (String name : saved)
				Files.deleteIfExists(Path.of(System.getProperty("user.home"), ".Example-Vendor", "ehr", "configuration", "JaneDoe", "reportAdvancedSearch", name));
		}
	}

	@Test
	void theUnattestedSearchListsTheDocumentsWithoutLegalAuthenticator() throws Exception {
		EllaLinApp.configure(Map.of("UnattestedReportSearch", "true", "Unattested Document", "true"));
		try {
			logInAndSelectThePatient();
			click("Unattested documents");
			// his lab report, which no one attested, not his attested discharge summary
			String list = BODY + ".split('Document list').pop()";
			String unattested = cdp.await(list + ".includes('Laboratory report') && !" + list + ".includes('Discharge summary') ? " + list + " : ''", null);
			assertTrue(unattested.contains("Laboratory report") && !unattested.contains("Discharge summary"), cdp.eval(BODY));
		} finally {
			EllaLinApp.configure(Map.of("UnattestedReportSearch", "false", "Unattested Document", "false"));
		}
	}

	@Test
	void aListedDocumentIsMovedToAnotherPatient() throws Exception {
		// a lab report of his to move
		submit(WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor"), "1.2.3.4.9.78.2");
		logInAndSelectThePatient();
		list("Laboratory report");
		contextMenu("Laboratory report");
		cdp.await(BODY + ".includes('Move to another patient') ? 'yes' : ''", "yes");
		click("Move to another patient");
		// the patient search: Erika Muster picked as the patient it goes to
		selectMuster("Erika");
		// the move screen: her data and the report's, then moved
		String move = cdp.await(BODY + ".includes('Move document') ? " + BODY + " : ''", null);
		assertTrue(move.contains("Erika") && move.contains("Laboratory report"), cdp.eval(BODY));
		button("Move");
		// her documents now: the lab report
		String hers = cdp.await(BODY + ".includes('The submission was successful.') && " + BODY + ".split('Document list').pop().includes('Laboratory report') ? " + BODY + " : ''", null);
		assertTrue(hers.contains("Muster Erika") && !hers.contains("Referral workflow"), cdp.eval(BODY));
	}

	@Test
	void theScreensShowTheirLabelsInEnglishAndOnceSwitchedInGerman() throws Exception {
		logIn();
		for (int language = 0; language < 2; language++) {
			for (int i = 0; i < SCREENS.length; i++) {
				String entry = SCREENS[i][0][language];
				cdp.eval(shown(entry.replace(" last", "")).replace("e.offsetParent && ", "") + ".at(" + (entry.endsWith(" last") ? -1 : 0) + ").click(); ''");
				String[] labels = SCREENS[i][1][language].split("\\|");
				assertShown(entry, labels);
				if (i == 0) {
					// the Musters found, the first one's details opened next
					cdp.eval("document.getElementById('1').value = 'Muster'; " + shown(labels[3]) + ".pop().click(); ''");
					cdp.await(shown("Details") + ".length == 2 ? 'yes' : ''", "yes");
				} else if (i == 2) {
					// he is selected from the search's list (his documents searched)
					cdp.eval(shown(SCREENS[0][0][language]) + "[0].click(); ''");
					cdp.await(shown("Details") + ".length ? 'yes' : ''", "yes");
					cdp.eval(shown("Max") + ".pop().click(); ''");
					cdp.await(BODY + ".includes('Muster Max') ? 'yes' : ''", "yes");
				} else if (i == 7) {
					// a referral: its first task
					cdp.eval("{ const s = document.getElementById('workflowDefinitionList'); s.selectedIndex = Array.from(s.options).findIndex(o => o.text == 'Referral');"
							+ " s.dispatchEvent(new Event('change')); '' }");
					assertShown("Referral", language == 0 ? new String[] { "Step", "Owner", "Description", "Submit" } : new String[] { "Schritt", "Verantwortlich", "Beschreibung", "Absenden" });
				}
			}
			toGerman();
		}
	}

	/** The header's language chooser switched to German, once the navigation shows it. */
	private static void toGerman() throws Exception {
		cdp.eval("{ const s = Array.from(document.querySelectorAll('select')).filter(s => Array.from(s.options).some(o => o.value == 'de'))[0]; s.value = 'de';"
				+ " s.dispatchEvent(new Event('change')); '' }");
		cdp.await(BODY + ".includes('Patientensuche') ? 'yes' : ''", "yes");
	}

	@Test
	void theDuplicateManagementsQueryTypesReadInEnglishAndInGermanAndFindWhatTheyName() throws Exception {
		logIn();
		// each query type (English, German), a surname and whom it finds of them: both of either pair; the pair of two
		// domains, not the local pair; the local pair, not the pair of two domains
		String[][] types = { { "All patients", "Alle Patienten", "Dopplinger", "Dora Doris" }, { "All patients", "Alle Patienten", "Zwillinger", "Zeno Zacharias" },
				{ "Duplicates only", "Nur Dubletten", "Dopplinger", "Dora Doris" }, { "Duplicates only", "Nur Dubletten", "Zwillinger", "" },
				{ "Merged patients only", "Nur zusammengeführte Patienten", "Dopplinger", "" },
				{ "Merged patients only", "Nur zusammengeführte Patienten", "Zwillinger", "Zeno Zacharias" } };
		for (int language = 0; language < 2; language++) {
			cdp.eval(shown(language == 0 ? "Duplicate management" : "Dublettenverwaltung").replace("e.offsetParent && ", "") + "[0].click(); ''");
			String options = "Array.from(document.getElementById('doublettenType').options).map(o => o.text).join('|')";
			String listed = "|" + types[0][language] + "|" + types[2][language] + "|" + types[4][language];
			assertEquals(listed, cdp.await("document.getElementById('doublettenType') ? " + options + " : ''", listed));
			for (String[] type : types) {
				cdp.eval("{ const s = document.getElementById('doublettenType'); s.selectedIndex = Array.from(s.options).findIndex(o => o.text == '" + type[language] + "');"
						+ " s.dispatchEvent(new Event('change')); document.getElementById('1').value = '" + type[2] + "'; '' }");
				String search = language == 0 ? "Search" : "Suchen";
				button(search);
				// (the search's button is enabled again when its answer is shown)
				String found = "Array.from(document.querySelectorAll('button')).some(b => b.offsetParent && !b.disabled && b.textContent == '" + search + "')";
				for (String name : List.of("Dora", "Doris", "Zeno", "Zacharias"))
					found += " && " + BODY + ".includes('" + name + "') == " + type[3].contains(name);
				assertEquals("yes", cdp.await(found + " ? 'yes' : ''", "yes"), type[language] + " " + type[2] + ": " + cdp.eval(BODY));
			}
			toGerman();
		}
	}

	/** Asserts that the page shows the labels (as the texts of elements, a field's " *" or ":" aside), and no text of the page is a key. */
	private static void assertShown(String screen, String... labels) throws Exception {
		String texts = "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0).map(e => e.textContent.trim().replace(/[: *]+$/, ''))";
		assertEquals("[]", cdp.await("{ const s = " + texts + "; JSON.stringify(['" + String.join("', '", labels) + "'].filter(l => !s.includes(l))) }", "[]"), screen + ": " + cdp.eval(BODY));
		// e.g. patient.button.search
		assertEquals("[]", cdp.eval("JSON.stringify(" + texts + ".concat(Array.from(document.querySelectorAll('option')).map(o => o.text))"
				+ ".filter(t => /^[a-z]+(\\.[a-zA-Z0-9]+)+$/.test(t)))"), screen);
	}

	/** The shown elements that hold only this text (a navigation entry's after its "- "). */
	private static String shown(String text) {
		return "Array.from(document.querySelectorAll('*')).filter(e => e.offsetParent && e.childElementCount == 0 && e.textContent.trim().replace(/^- /, '') == '" + text + "')";
	}
}
