package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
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
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.net.URL;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's document screens behind the licence check (WebAppTestServer.licensedEhrPortal()), in headless Chromium
 * after the log-in through the STS stand-in, for the patient Max Muster whom the HL7 v3 PIX/PDQ stand-in knows with
 * his local and XDS ids (XdsSourceTestData's patient) and whose documents the XDS registry/repository stand-in holds:
 * the case-record (EFA) search lists his case-record folders (one entry a purpose), the workflow search his workflows;
 * a listed document is signed through its context menu's signature popup (the key store uploaded, then signed), its
 * signature listed and checked from its menu (the check's popup names the signer), and a spoilt signature refused.
 */
class EllaLinDocumentPageTest {

	private static final String BODY = "document.body.innerText";

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static UserLdapTestServer ldap;
	private static HeadlessChromium cdp;
	private static XdsRegistryStandIn registry;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(WebAppTestServer.licensedEhrPortal() != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		V3ManagerStandIn pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		app = cfg.webApp();

		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pixPdq.url()));
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		patient.addPatientId("4711", "1.2.3.4.1", null);
		patient.addPatientId("X4711", "1.2.3.4.2", null);
		patient.addPersonName("Muster", "Max", null, null);
		patient.setPersonAdministrativeGender("M");
		patient.setPersonBirthTime("19700101");
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));

		// his documents, as the portal's insert screens submit them
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", caseRecord("E100", "Knee surgery"));
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", caseRecord("E300", "Rehabilitation after knee surgery"));
		List<WorkflowDefinition> definitions = XdwEBPTest.definitions(app, user);
		app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(XdsSourceTestData.patient(), XdwEBPTest.workflow(definitions.get(0), "1.2.3.4.9.77.1")));
		app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument", new XdwSubmitRq(XdsSourceTestData.patient(), XdwEBPTest.workflow(definitions.get(1), "1.2.3.4.9.77.2")));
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

	/** The licensed portal after JaneDoe's log-in, with Max Muster found by the patient search and selected. */
	private static void logInAndSelectThePatient() throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + WebAppTestServer.licensedEhrPortal().url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('Role: Doctor') && " + BODY + ".includes('Patient search') ? 'yes' : ''", "yes");
		click("Patient search");
		cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Muster';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'patient.button.search')[0].click(); ''");
		String list = BODY + ".split('patient.list.patientlist').pop()";
		cdp.await(list + ".includes('Max') ? 'yes' : ''", "yes");
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == 'Max').pop().click(); ''");
		cdp.await(BODY + ".includes('report.list') ? 'yes' : ''", "yes");
	}

	/** Clicks the innermost element of the text (a menu entry's after its "- "). */
	private static void click(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim().replace(/^- /, '') == '" + text + "')[0].click(); ''");
	}

	/** Clicks the last button of the text (the one of the screen shown). */
	private static void button(String text) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.textContent == '" + text + "').pop().click(); ''");
	}

	/** The entries of the result list (after its last "report.list"). */
	private static String list(String awaited) throws Exception {
		String list = BODY + ".split('report.list').pop()";
		return cdp.await(list + ".includes('" + awaited + "') ? " + list + " : ''", null);
	}

	@Test
	void theCaseRecordAndWorkflowSearchesListThePatientsFoldersAndWorkflows() throws Exception {
		logInAndSelectThePatient();
		click("Case record");
		cdp.await(BODY + ".includes('Case records') && " + BODY + ".includes('report.button.search') ? 'yes' : ''", "yes");
		button("report.button.search");
		// one entry for each purpose of his case records, the consents in them
		String folders = list("E300");
		assertTrue(folders.contains("E100") && folders.split("list.entry.detail").length == 3 && !folders.contains("XDW"), cdp.eval(BODY));

		click("Workflows");
		cdp.await(BODY + ".includes('workflow.definition') && " + BODY + ".includes('report.button.search') ? 'yes' : ''", "yes");
		button("report.button.search");
		// his two workflow documents (the configured format code), not the consents
		String workflows = list("XDW workflow document");
		assertTrue(workflows.split("XDW workflow document").length == 3 && !workflows.contains("mimeType Sufficient"), cdp.eval(BODY));
	}

	/** Opens the context menu of the listed document of the text (a contextmenu event on its type icon). */
	private static void contextMenu(String text) throws Exception {
		cdp.eval("let e = Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == '" + text + "').pop();"
				+ "while (!e.querySelector('[class^=report-]')) e = e.parentElement; e.querySelector('[class^=report-]').dispatchEvent(new MouseEvent('contextmenu', { bubbles: true })); ''");
	}

	@Test
	void aListedDocumentIsSignedThroughTheSignaturePopupAndItsSignatureChecked() throws Exception {
		Path p12 = Files.createTempDirectory("dsg").resolve("dsg.p12");
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "dsg", "-keyalg", "RSA",
				"-dname", "CN=Jane Doe, O=Hospital", "-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start().waitFor());
		logInAndSelectThePatient();
		list("E100");
		contextMenu("E100");
		cdp.await(BODY + ".includes('report.sign') ? 'yes' : ''", "yes");
		click("report.sign");
		// the signature popup: purpose, alias, password and the key store, uploaded, then the document signed
		cdp.await("document.querySelector('input[type=file]') && document.querySelector('input[type=password]') ? 'yes' : ''", "yes");
		int root = cdp.call("DOM.getDocument", "{}").getAsJsonObject("result").getAsJsonObject("root").get("nodeId").getAsInt();
		int input = cdp.call("DOM.querySelector", "{\"nodeId\":" + root + ",\"selector\":\"input[type=file]\"}").getAsJsonObject("result").get("nodeId").getAsInt();
		cdp.call("DOM.setFileInputFiles", "{\"nodeId\":" + input + ",\"files\":[\"" + p12 + "\"]}");
		cdp.eval("const pw = document.querySelector('input[type=password]'); pw.value = 'secret';"
				+ "let f = pw; while (!f.querySelector('select')) f = f.parentElement; f.querySelector('select').selectedIndex = 1; f.querySelector('select').dispatchEvent(new Event('change'));"
				+ "f.querySelector('input[type=text]').value = 'dsg'; ''");
		button("den.upload");
		String signed = cdp.await(BODY + ".includes('report.create.document.success') ? " + BODY + " : ''", null);
		assertTrue(signed.contains("report.create.document.success"), cdp.eval(BODY));

		// the patient's documents now hold the signature (its purpose, its format), which the XDS consumer lists
		logInAndSelectThePatient();
		String listed = list("Default Signature Style");
		assertTrue(listed.contains("Author's Signature") && listed.contains("E100"), cdp.eval(BODY));
		// the signed document's menu (of the listed documents' menus the only one) offers the signature check
		String menus = "document.querySelectorAll('[class^=report-]').forEach(i => i.dispatchEvent(new MouseEvent('contextmenu', { bubbles: true }))); ";
		cdp.eval(menus + "''");
		assertEquals("yes", cdp.await(BODY + ".includes('report.verify.signature') ? 'yes' : ''", "yes"), cdp.eval(BODY));
		// the check's popup: the signer's principal (the first name of the key's subject) and the signing time
		click("report.verify.signature");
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
		cdp.await(BODY + ".includes('report.verify.signature') ? 'yes' : ''", "yes");
		click("report.verify.signature");
		assertEquals("yes", cdp.await(BODY + ".includes('Integrity INVALID!') ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}
}
