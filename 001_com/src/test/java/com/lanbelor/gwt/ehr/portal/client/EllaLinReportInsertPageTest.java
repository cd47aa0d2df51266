package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.rfd.standin.RfdFormManagerStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;

/**
 * The EHR portal's insert screens behind the licence check (WebAppTestServer.licensedEhrPortal()), in headless Chromium
 * after the log-in through the STS stand-in, for the patient Max Muster whom the HL7 v3 PIX/PDQ stand-in knows with his
 * local and XDS ids: the insert menu's document insert uploads two PDFs, each with its metadata, and submits them to
 * the XDS registry/repository stand-in (an upload without a file refused); a letter each for Max and Erika Muster goes in a
 * language of its country (Österreich: Deutsch or English, United Kingdom: English; the empty country entry offers all),
 * hers by Dr. Anna Berger, whom the author tab lists for Sample Hospital, as her letter's row shows; the insert menu's CDA form filler asks the
 * RFD stand-in for the form CCD, which 003's form filler shows for him, and the filled form is made a CDA document and
 * submitted to the RFD form receiver (submitted with its required sections empty, refused). The case-record insert
 * (switched on in the configuration, as the configuration tool does) creates a case-record folder of a purpose with its consent for Max and for Erika Muster (the packaged configuration's
 * content type code on its submission set), and for Paul Muster with a consent for Sample Hospital alone (no person),
 * ticked as the recipient; two referral workflows are started through the workflow insert (the first
 * from its history token, its task of a priority chosen from the list) and listed by the workflow search, both under the
 * filter of the referral's requested task, none under the tele-consultation's. A tele-consultation is refused for Anna
 * and for Paul Muster without the input document its request requires, and started with her or his imaging study
 * referenced, found by the required document's filter of the task's document menu (her or his lab report not).
 */
class EllaLinReportInsertPageTest {

	private static final String BODY = "document.body.innerText";

	private static EhrBaseTestCfg cfg;
	private static UserLdapTestServer ldap;
	private static HeadlessChromium cdp;
	private static XdsRegistryStandIn registry;
	private static RfdFormManagerStandIn rfd;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(WebAppTestServer.licensedEhrPortal() != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		registry = EllaLinDocumentPageTest.standIns(cfg, new String[] { "4711", "Max", "M", "19700101" }, new String[] { "4712", "Erika", "F", "19750505" },
				new String[] { "4713", "Anna", "F", "19800303" }, new String[] { "4714", "Paul", "M", "19850404" });
		rfd = new RfdFormManagerStandIn(0);
		cfg.standIn(rfd, "http://localhost:8146/rfd", rfd.url("/rfd"));
		cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		if (cdp != null) cdp.close();
		if (cfg != null) cfg.close();
		if (ldap != null) ldap.stop();
	}

	/** The licensed portal after JaneDoe's log-in, Max Muster found by the patient search and selected, the insert menu's entry opened. */
	private static void logInAndInsert(String entry) throws Exception {
		logInAndInsert("Max", entry);
	}

	/** The same for the Muster of the given name. */
	private static void logInAndInsert(String givenName, String entry) throws Exception {
		if (cdp != null) cdp.close();
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + WebAppTestServer.licensedEhrPortal().url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('Role: Doctor') && " + BODY + ".includes('Patient search') ? 'yes' : ''", "yes");
		click("Patient search", 0);
		cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Muster'; " + button("Search") + ".click(); ''");
		cdp.await(BODY + ".split('Patient list').pop().includes('" + givenName + "') ? 'yes' : ''", "yes");
		click(givenName, -1);
		cdp.await(BODY + ".includes('Document list') ? 'yes' : ''", "yes");
		// the insert menu's entry (the search menu's "Documents" comes before it)
		click(entry, -1);
	}

	/** Clicks the element of the text (a menu entry's after its "- "): the first, or the last for -1. */
	private static void click(String text, int which) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim().replace(/^- /, '') == '" + text + "')"
				+ ".at(" + which + ").click(); ''");
	}

	/** The last shown button of the text. */
	private static String button(String text) {
		return "Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == '" + text + "').pop()";
	}

	/** The message popups shown. */
	private static final String POPUPS = "Array.from(document.querySelectorAll('.gwt-DecoratedPopupPanel, .gwt-PopupPanel')).filter(p => p.offsetParent)";

	/** The text of the message popups shown. */
	private static String popup() throws Exception {
		return cdp.await(POPUPS + ".map(p => p.innerText).join(' ').trim()", null);
	}

	/** Closes the popups shown, the last shown first (it takes the clicks of those under it), until none is left. */
	private static void closePopup() throws Exception {
		for (int i = 0; i < 5 && !cdp.eval(POPUPS + ".length").equals("0"); i++) {
			String shown = cdp.eval(POPUPS + ".length");
			cdp.eval(button("Close") + ".click(); ''");
			cdp.await(POPUPS + ".length < " + shown + " ? 'yes' : ''", "yes");
		}
	}

	/** Types the value into the text box of the row labelled with the label (a required field's). */
	private static String text(String label, String value) {
		return "Array.from(document.querySelectorAll('tr')).filter(r => r.children[0] && r.children[0].innerText.trim() == '" + label + " *').forEach(r => {"
				+ " const t = r.querySelector('input[type=text]'); t.value = '" + value + "'; t.dispatchEvent(new Event('change', { bubbles: true })); }); ";
	}

	/** A small PDF with the text in its content. */
	private static Path pdf(String text) throws Exception {
		Path pdf = Files.createTempDirectory("pdf").resolve(text.replace(' ', '-') + ".pdf");
		Files.writeString(pdf, "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n"
				+ "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 200]>> endobj\n% " + text + "\ntrailer <</Root 1 0 R>>\n%%EOF\n", StandardCharsets.ISO_8859_1);
		return pdf;
	}

	/** Uploads the file and fills its document metadata: title, description, the format of scanned PDFs, the other codes still empty their first. */
	private static void upload(Path file, String title) throws Exception {
		int root = cdp.call("DOM.getDocument", "{}").getAsJsonObject("result").getAsJsonObject("root").get("nodeId").getAsInt();
		int input = cdp.call("DOM.querySelector", "{\"nodeId\":" + root + ",\"selector\":\"input[type=file]\"}").getAsJsonObject("result").get("nodeId").getAsInt();
		cdp.call("DOM.setFileInputFiles", "{\"nodeId\":" + input + ",\"files\":[\"" + file + "\"]}");
		cdp.eval(button("Upload") + ".click(); ''");
		cdp.await(BODY + ".includes('" + file.getFileName() + "') ? 'yes' : ''", "yes");
		cdp.eval(text("Title", title) + text("Description", "The " + title)
				+ "Array.from(document.querySelectorAll('select')).filter(s => s.offsetParent && (!s.value || s.innerText.includes('Scanned Documents (PDF)')))"
				+ ".forEach(s => { const o = Array.from(s.options); s.selectedIndex = Math.max(o.findIndex(x => x.text == 'Scanned Documents (PDF)'), o.findIndex(x => x.value));"
				+ " s.dispatchEvent(new Event('change', { bubbles: true })); }); ''");
	}

	@Test
	void twoPdfsAreUploadedWithTheirMetadataAndSubmittedToTheRegistry() throws Exception {
		logInAndInsert("Documents");
		cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes");
		// uploaded without a file: the screen asks for one
		cdp.eval(button("Upload") + ".click(); ''");
		String refused = popup();
		assertTrue(refused.contains("Choose a file first."), refused);
		closePopup();

		upload(pdf("Discharge letter"), "Discharge letter");
		upload(pdf("Lab results"), "Lab results");
		cdp.eval(text("Submission set title", "Hospital stay") + text("Submission set description", "Documents of his stay") + "''");
		cdp.eval(button("Submit") + ".click(); ''");
		String submitted = popup();
		assertTrue(submitted.contains("The submission was successful."), submitted + cdp.eval(BODY));
		closePopup();

		// both PDFs at the repository with their titles, and his document list shows both
		assertEquals(Set.of("Discharge letter", "Lab results"), registry.objects.values().stream().filter(o -> "application/pdf".equals(o.getAttribute("mimeType")))
				.map(o -> ((Element) o.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "LocalizedString").item(0)).getAttribute("value")).collect(Collectors.toSet()));
		click("Documents", 0);
		cdp.await(button("Search") + " ? 'yes' : ''", "yes");
		cdp.eval(button("Search") + ".click(); ''");
		String list = cdp.await(BODY + ".split('Document list').pop().includes('Lab results') ? " + BODY + ".split('Document list').pop() : ''", null);
		assertTrue(list.contains("Discharge letter"), list);
	}

	/** The options of the document's last shown select of the id (its country or language chooser). */
	private static String options(String id) throws Exception {
		return cdp.eval("Array.from(Array.from(document.querySelectorAll('select#" + id + "')).filter(s => s.offsetParent).pop().options).map(o => o.text).join('|')");
	}

	/** Picks the option of the text in the document's last shown select of the id. */
	private static void choose(String id, String option) throws Exception {
		cdp.eval("{ const s = Array.from(document.querySelectorAll('select#" + id + "')).filter(s => s.offsetParent).pop();"
				+ " s.selectedIndex = Array.from(s.options).findIndex(o => o.text == '" + option + "'); s.dispatchEvent(new Event('change')); '' }");
	}

	@Test
	void documentsOfTwoPatientsGoInTheirCountrysLanguageOneByAnAuthorOfSampleHospital() throws Exception {
		for (String[] p : new String[][] { { "Max", "X4711", "Österreich", "|Deutsch|English", "Deutsch", "de-AT" }, { "Erika", "X4712", "United Kingdom", "|English", "English", "en-GB" } }) {
			logInAndInsert(p[0], "Documents");
			cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes");
			upload(pdf("Letter of " + p[0]), "Letter of " + p[0]);
			// the country offers its languages, the empty country entry all of them
			choose("countryChooser", "");
			assertEquals("|Deutsch|English", options("languageChooser"));
			choose("countryChooser", p[2]);
			assertEquals(p[3], options("languageChooser"));
			choose("languageChooser", p[4]);
			if (p[0].equals("Erika")) {
				// her author Dr. Anna Berger, listed for Sample Hospital
				select("Sample Hospital");
				select("Dr. Berger Anna");
			}
			cdp.eval(text("Submission set title", "Letter") + text("Submission set description", "Letter of " + p[0]) + button("Submit") + ".click(); ''");
			String submitted = popup();
			assertTrue(submitted.contains("The submission was successful."), submitted + cdp.eval(BODY));
			closePopup();
			assertTrue(registered(p[1], "XDSDocumentEntry.patientId", "Letter of " + p[0], ">" + p[5] + "<"));
		}
		// her letter's row: its author and institution
		click("Documents", 0);
		cdp.await(button("Search") + " ? 'yes' : ''", "yes");
		cdp.eval(button("Search") + ".click(); ''");
		cdp.await(BODY + ".split('Document list').pop().includes('Letter of Erika') ? 'yes' : ''", "yes");
		String row = cdp.eval("{ let e = Array.from(document.querySelectorAll('.hyperlink')).filter(l => l.textContent == 'Letter of Erika').pop();"
				+ " while (e.rows?.length != 3) e = e.parentElement; e.innerText }");
		assertTrue(row.contains("Dr. Berger Anna") && row.contains("Sample Hospital"), row);
	}

	@Test
	void theFormFillersCdaDocumentIsCreatedAndSubmittedForThePatient() throws Exception {
		logInAndInsert("CDA document");
		// 003's form filler shows the form CCD, which the RFD stand-in handed out for him (his prepopulation data)
		cdp.await(BODY + ".includes('Continuity of care document') && " + BODY + ".includes('Submit') ? 'yes' : ''", "yes");
		assertTrue(rfd.prepopData.stream().anyMatch(p -> p.contains("Muster")), rfd.prepopData.toString());
		// submitted with its required sections empty: refused
		cdp.eval(button("Submit") + ".click(); ''");
		String refused = popup();
		assertTrue(refused.contains("Please fill in the required fields"), refused);
		closePopup();
		// his encounter (prepopulated: its start) an ambulatory one, his visit reason and social history
		cdp.call("Emulation.setFocusEmulationEnabled", "{\"enabled\":true}");
		click("EncompassingEncounter", 0);
		cdp.await("document.getElementById('CDA.PatientClass_TextBox').offsetParent ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('CDA.PatientClass_TextBox').focus(); ''");
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"AMB\"}");
		cdp.key(13, "Enter");
		String codes = "Array.from(document.querySelectorAll('[id=\"CDA.PatientClass_ListBox\"] tbody tr'))";
		cdp.await(codes + ".some(r => r.innerText.includes('mbulatory')) ? 'yes' : ''", "yes");
		Thread.sleep(600);
		cdp.eval(codes + ".filter(r => r.innerText.includes('mbulatory')).pop().querySelectorAll('div')[1].click(); ''");
		Thread.sleep(600);
		cdp.eval("Array.from(document.querySelectorAll('textarea.section-TextArea')).forEach((a, i) => { a.value = ['Control after surgery', 'Non-smoker'][i] || 'none';"
				+ " a.dispatchEvent(new Event('change')); }); ''");
		cdp.eval(button("Submit") + ".click(); ''");
		String submitted = popup();
		assertTrue(submitted.contains("The submission was successful."), submitted + cdp.eval(BODY));
		// the CDA document made of the form, for him, at the RFD form receiver
		assertEquals(1, rfd.submitted.size());
		String ccd = rfd.submitted.get(0);
		assertTrue(ccd.contains("<family>Muster</family>") && ccd.contains("Control after surgery"), ccd);
	}

	/** Types the text into the suggest box (its input's script), and picks the suggestion that holds it. */
	private static void suggest(String input, String text) throws Exception {
		cdp.call("Emulation.setFocusEmulationEnabled", "{\"enabled\":true}");
		cdp.eval(input + ".focus(); ''");
		cdp.call("Input.insertText", "{\"text\":\"" + text + "\"}");
		cdp.key(35, "End");
		String item = "Array.from(document.querySelectorAll('.gwt-SuggestBoxPopup .item')).filter(i => i.innerText.includes('" + text + "'))";
		cdp.await(item + ".length ? 'yes' : ''", "yes");
		cdp.eval(item + "[0].click(); ''");
	}

	/** Whether a stored registry object of the patient's XDS id holds all the texts (serialized). */
	private static boolean registered(String patientId, String... texts) {
		return registry.objects.values().stream().map(o -> ((DOMImplementationLS) o.getOwnerDocument().getImplementation()).createLSSerializer().writeToString(o))
				.anyMatch(x -> x.contains(patientId + "^^^") && Stream.of(texts).allMatch(x::contains));
	}

	/**
	 * Does the body on the case-record insert of the patient (once its screen shows), which the configuration tool switches on
	 * (in place of the patient consent) meanwhile.
	 */
	private static void onCaseRecordInsert(String givenName, Executable body) throws Throwable {
		EllaLinApp.configure(Map.of("EFAReportInsert", "true"));
		try {
			logInAndInsert(givenName, "Case record");
			cdp.await(BODY + ".includes('Purpose') ? 'yes' : ''", "yes");
			body.execute();
		} finally {
			EllaLinApp.configure(Map.of("EFAReportInsert", "false"));
		}
	}

	/** Fills the case record's purpose (suggested from its first letters), title and description. */
	private static void fillCaseRecord(String givenName, String purpose) throws Exception {
		suggest("document.querySelector('.gwt-SuggestBox')", purpose);
		cdp.eval("Array.from(document.querySelectorAll('input.gwt-TextBox')).filter(t => t.offsetParent).forEach((t, i) => { t.value = ['Case record of " + givenName + "', '" + purpose + "'][i];"
				+ " t.dispatchEvent(new Event('change')); }); ''");
	}

	@Test
	void aCaseRecordIsInsertedForEachOfTwoPatients() throws Throwable {
		for (String[] p : new String[][] { { "Max", "X4711", "Inpatient", "E100" }, { "Erika", "X4712", "Rehabilit", "E300" } }) {
			onCaseRecordInsert(p[0], () -> {
				// the screen opens without a configuration error: its folder, the purpose suggested, title and description
				assertTrue(!cdp.eval(BODY).contains("Please configure"), cdp.eval(BODY));
				fillCaseRecord(p[0], p[2]);
				cdp.eval(button("Submit") + ".click(); ''");
				String created = popup();
				assertTrue(created.contains("The case record was created."), created + cdp.eval(BODY));
				closePopup();
				// her or his case-record folder of the purpose with its consent document at the registry, in a submission set of the configured content type code
				assertTrue(registered(p[1], "XDSFolder.patientId", "nodeRepresentation=\"" + p[3] + "\"", "Case record of " + p[0]));
				assertTrue(registered(p[1], "XDSDocumentEntry.patientId", "EFA consent"));
				assertTrue(registered(p[1], "XDSSubmissionSet.patientId", "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500\" classifiedObject", "nodeRepresentation=\"34133-9\""));
			});
		}
	}

	@Test
	void theCaseRecordInsertAsksForAPatientAgainOnceThePatientSearchIsOpened() throws Throwable {
		onCaseRecordInsert("Max", () -> {
			// the patient search deselects Max: the case-record insert no longer opens for him
			click("Patient search", 0);
			cdp.await("document.getElementById('1') ? 'yes' : ''", "yes");
			click("Case record", -1);
			assertTrue(popup().contains("Select a patient first."), cdp.eval(BODY));
		});
	}

	@Test
	void aCaseRecordsConsentGoesToAnOrganizationAsRecipientWithoutAPerson() throws Throwable {
		onCaseRecordInsert("Paul", () -> {
			fillCaseRecord("Paul", "Inpatient");
			// a consent for Sample Hospital, no person of it chosen, ticked as the recipient
			cdp.eval(button("Add consent") + ".click(); ''");
			select("Sample Hospital");
			cdp.eval("Array.from(document.querySelectorAll('input[type=checkbox]')).filter(c => c.offsetParent).pop().click(); ''");
			cdp.eval(button("Submit") + ".click(); ''");
			String created = popup();
			assertTrue(created.contains("The case record was created."), created + cdp.eval(BODY));
			closePopup();
			assertTrue(registered("X4714", "XDSFolder.patientId", "Case record of Paul"));
		});
	}

	/** Picks the option of the text in the visible select that offers it (once one does). */
	private static void select(String option) throws Exception {
		String select = "Array.from(document.querySelectorAll('select')).filter(s => s.offsetParent && Array.from(s.options).some(o => o.text == '" + option + "'))";
		cdp.await(select + ".length ? 'yes' : ''", "yes");
		cdp.eval("{ const s = " + select + "[0]; s.selectedIndex = Array.from(s.options).findIndex(o => o.text == '" + option + "'); s.dispatchEvent(new Event('change')); '' }");
	}

	/** The workflow search's list of the selected patient after a search (its workflow documents, or none). */
	private static String workflows() throws Exception {
		cdp.eval("document.querySelectorAll('[class^=report-]').forEach(i => i.remove()); " + button("Search") + ".click(); ''");
		String list = BODY + ".split('Document list').pop()";
		return cdp.await("document.querySelector('[class^=report-]') || " + list + ".includes('No document found') ? " + list + " : ''", null);
	}

	/** Whether a document at the XDS repository stand-in holds all the texts. */
	private static boolean stored(String... texts) {
		return registry.documents.values().stream().map(d -> new String(d, StandardCharsets.UTF_8)).anyMatch(d -> Stream.of(texts).allMatch(d::contains));
	}

	@Test
	void twoWorkflowsAreStartedOneOfAChosenPriorityAndListedByTheWorkflowSearch() throws Exception {
		logInAndInsert("Documents");
		for (int n = 0; n < 2; n++) {
			// the first through its history token (the page's address), the second from the insert menu
			if (n == 0) cdp.eval("location.hash = 'ehrWorkflowInsert'; ''");
			else click("Workflows", -1);
			cdp.await("document.getElementById('workflowDefinitionList') ? 'yes' : ''", "yes");
			// a referral: its first task, the referral requested, completed by her (the first of high priority)
			select("Referral");
			cdp.await(BODY + ".includes('Referral requested') && " + BODY + ".includes('Ready') ? 'yes' : ''", "yes");
			if (n == 0) select("High");
			cdp.eval(button("Submit") + ".click(); ''");
			String started = popup();
			assertTrue(started.contains("The submission was successful."), started + cdp.eval(BODY));
			closePopup();
			cdp.await(POPUPS + ".length ? '' : 'none'", "none");
		}
		// the referral's task of the chosen priority (1) in the workflow document
		assertTrue(stored(">1.2.3.4.9.1<", "<ws-ht:priority>1</ws-ht:priority>"));
		// the workflow search: his two referrals, both under the referral's requested task, none under the tele-consultation's
		click("Workflows", 0);
		cdp.await(BODY + ".includes('Workflow type') && " + button("Search") + " ? 'yes' : ''", "yes");
		assertEquals(3, workflows().split("Referral workflow").length, cdp.eval(BODY));
		select("Referral");
		select("Referral requested");
		assertEquals(3, workflows().split("Referral workflow").length, cdp.eval(BODY));
		select("Tele-consultation");
		select("Consultation requested");
		assertTrue(workflows().contains("No document found"), cdp.eval(BODY));
	}

	@Test
	void aTeleconsultationIsRefusedWithoutItsInputDocumentAndStartedWithOneReferenced() throws Exception {
		for (String[] p : new String[][] { { "Anna", "4713" }, { "Paul", "4714" } }) {
			// her or his lab report, then her or his imaging study (texts), each uploaded of its class: the study of the class that
			// the tele-consultation's request requires
			for (String[] d : new String[][] { { "Lab report of " + p[0], "Laboratory report" }, { "Imaging study of " + p[0], "Diagnostic imaging study" } }) {
				logInAndInsert(p[0], "Documents");
				cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes");
				upload(Files.writeString(Files.createTempDirectory("txt").resolve(d[0].replace(' ', '-') + ".txt"), d[0]), d[0]);
				select(d[1]);
				cdp.eval(text("Submission set title", d[0]) + text("Submission set description", d[0]) + button("Submit") + ".click(); ''");
				String submitted = popup();
				assertTrue(submitted.contains("The submission was successful."), submitted + cdp.eval(BODY));
				closePopup();
			}
			// a tele-consultation, its request to be completed by her: its to-do names the study; submitted without it, refused
			click("Workflows", -1);
			select("Tele-consultation");
			cdp.await(BODY + ".includes('Consultation requested') && " + BODY + ".includes('* Diagnostic imaging study') ? 'yes' : ''", "yes");
			cdp.eval(button("Submit") + ".click(); ''");
			String refused = popup();
			assertTrue(refused.contains("Link the required documents: Diagnostic imaging study"), refused);
			closePopup();
			assertTrue(!stored("extension=\"" + p[1] + "\""));
			// the study found by the required document's filter of the task's document menu (the class asked of the registry, not
			// the report), its entry checked: the request's input
			cdp.eval("document.querySelector('.attachment-txt').click();"
					+ " document.getElementById('workflow.link.report.list.show').dispatchEvent(new MouseEvent('mouseover'));"
					+ " document.getElementById('Diagnostic imaging study').click(); ''");
			String entry = "Array.from(document.querySelectorAll('td.bg_title input[type=checkbox]')).filter(c => c.offsetParent)";
			assertEquals("yes", cdp.await(entry + ".length == 1 ? 'yes' : ''", "yes"), cdp.eval(BODY));
			cdp.eval(entry + "[0].click(); ''");
			cdp.await(BODY + ".includes('* Diagnostic imaging study') ? '' : 'referenced'", "referenced");
			cdp.eval(button("Submit") + ".click(); ''");
			String started = popup();
			assertTrue(started.contains("The submission was successful."), started + cdp.eval(BODY));
			closePopup();
			// her or his tele-consultation's workflow document, the study the input of its request
			assertTrue(stored("extension=\"" + p[1] + "\"", ">1.2.3.4.9.2<", "<ws-ht:name>Imaging study of " + p[0] + "</ws-ht:name>"));
		}
	}
}
