package com.lanbelor.gwt.ehr.gui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.rfd.standin.RfdFormManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * SolvoVik GWT-compiled (profile gwt) in headless Chromium, served by the web app with its web.xml, its configuration
 * read from the start's LDAP directory: the log-in at the login widget (the STS stand-in on localhost:8097 checks the
 * password), the list of forms, a required section left empty, and two forms filled in and saved: the CDA plug-in
 * creates the document, the forms plug-in archives it.
 */
class SolvoVikPageTest {

	private UserLdapTestServer ldap;
	private STSStandIn sts;
	private RfdFormManagerStandIn forms;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (forms != null) forms.close();
		if (sts != null) sts.close();
		if (ldap != null) ldap.stop();
	}

	@Test
	void logInLeaveARequiredSectionEmptyAndSaveTwoForms() throws Exception {
		assumeTrue(WebAppTestServer.gwtOutput() != null && new File(WebAppTestServer.gwtOutput(), "solvovik/solvovik.nocache.js").isFile(),
				"SolvoVik is not GWT-compiled (profile gwt)");
		assumeTrue(new File("/usr/bin/chromium").canExecute(), "no chromium");
		assumeTrue(new File("target/sts.p12").isFile() || new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"sts", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", "target/sts.p12", "-storetype", "PKCS12", "-storepass", "changeit")
				.start().waitFor() == 0, "no key store");
		ldap = new UserLdapTestServer();
		sts = new STSStandIn(8097);
		forms = new RfdFormManagerStandIn(8146);
		WebAppTestServer app = WebAppTestServer.start();
		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Emulation.setFocusEmulationEnabled", "{\"enabled\":true}");
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/SolvoVik.html") + "\"}");

		// no user in the session: the login widget; the log-in brings the list of forms
		cdp.await("document.querySelector('input[name=uid]') ? 'login' : ''", "login");
		cdp.eval("document.querySelector('input[name=uid]').value = 'JaneDoe'; document.querySelector('input[name=password]').value = 'jane-secret';"
				+ "document.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; document.querySelector('input[name=role]').value = 'Doctor';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
		String list = cdp.await("document.body.innerText.includes('Body mass index') ? document.body.innerText : ''", null);
		assertTrue(list.contains("Form list") && list.contains("Continuity of care document"), list);

		// the body mass index form: saved with its required sections empty, then filled in
		open(cdp, "Body mass index");
		click(cdp, "Save");
		String warning = popup(cdp);
		assertTrue(warning.contains("Please fill in the required fields"), warning);
		close(cdp);
		patient(cdp, "4711", "Muster", "Maria", "F");
		text(cdp, 0, "BMI 24.2");
		text(cdp, 1, "42 years");
		click(cdp, "Save");
		String saved = popup(cdp);
		assertTrue(saved.contains("The form has been archived."), saved);
		close(cdp);
		// the CDA plug-in made the document of the form, the forms plug-in archived it at the form archiver
		assertEquals(1, forms.archived.size());
		String bmi = forms.archived.get(0);
		assertTrue(bmi.contains("<title>Body mass index</title>") && bmi.contains("<family>Muster</family>") && bmi.contains("code=\"39156-5\"")
				&& bmi.contains("<text>BMI 24.2</text>") && bmi.contains("<text>42 years</text>"), bmi);
		// the patient's identifier and its domain, as entered
		assertTrue(bmi.contains("root=\"1.2.3.4\"") && bmi.contains("extension=\"4711\""), bmi);

		// the continuity of care document, opened from the list of the app's page
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/SolvoVik.html") + "\"}");
		cdp.await("document.body.innerText.includes('Continuity of care document') ? 'list' : ''", "list");
		open(cdp, "Continuity of care document");
		patient(cdp, "4712", "Berger", "Anna", "F");
		text(cdp, 0, "Control after surgery");
		text(cdp, 1, "Non-smoker");
		click(cdp, "Save");
		saved = popup(cdp);
		assertTrue(saved.contains("The form has been archived."), saved);
		assertEquals(2, forms.archived.size());
		String ccd = forms.archived.get(1);
		assertTrue(ccd.contains("<title>Continuity of care document</title>") && ccd.contains("<family>Berger</family>")
				&& ccd.contains("code=\"29299-5\"") && ccd.contains("<text>Control after surgery</text>"), ccd);

		// the cancer registry report: the best method combo of the cancer diagnosis, in its opened section, lists the
		// diagnostic confirmation codes
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/SolvoVik.html") + "\"}");
		cdp.await("document.body.innerText.includes('Cancer registry report') ? 'list' : ''", "list");
		open(cdp, "Cancer registry report");
		cdp.eval("document.querySelector('[id=\"section.cancer.diagnosis\"]').click(); document.querySelector('[id=\"CDA.DiagnosticConfirmation_TextBox\"]').focus(); ''");
		String methods = cdp.await("Array.from(document.querySelectorAll('[id=\"CDA.DiagnosticConfirmation_ListBox\"] tbody tr')).map(r => r.innerText).join('|')"
				+ ".includes('Positive histology') ? document.querySelector('[id=\"CDA.DiagnosticConfirmation_ListBox\"]').innerText : ''", null);
		assertTrue(methods.contains("Radiography without microscopic confirmation") && !methods.contains("Adenocarcinoma"), methods);
	}

	private static void open(HeadlessChromium cdp, String form) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('div')).filter(d => d.textContent == '" + form + "').pop().click(); ''");
		cdp.await("document.querySelector('.title') && document.querySelector('.title').textContent == '" + form + "' ? 'open' : ''", "open");
	}

	private static void click(HeadlessChromium cdp, String button) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => b.textContent == '" + button + "' && b.offsetParent)[0].click(); ''");
	}

	/** The text of the message popup shown. */
	private static String popup(HeadlessChromium cdp) throws Exception {
		return cdp.await("Array.from(document.querySelectorAll('.gwt-DecoratedPopupPanel')).map(p => p.innerText).join(' ').trim()", null);
	}

	private static void close(HeadlessChromium cdp) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('.gwt-DecoratedPopupPanel button')).filter(e => e.textContent == 'Close').pop().click(); ''");
	}

	/**
	 * Types the code into the value-set combo and picks the one code found: the first focus lists the codes, ENTER
	 * searches (the list holds the clear entry and the code found), a click picks it.
	 */
	private static void pick(HeadlessChromium cdp, String combo, String text) throws Exception {
		String input = "document.querySelectorAll('[id=\"" + combo + "_TextBox\"]')[0]";
		String rows = "document.querySelectorAll('[id=\"" + combo + "_ListBox\"]')[0].querySelectorAll('tbody tr').length";
		cdp.eval(input + ".focus(); ''");
		cdp.await("document.querySelectorAll('[id=\"" + combo + "_ListBox\"]').length > 0 && " + rows + " > 2 ? 'listed' : ''", "listed");
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"" + text + "\"}");
		cdp.key(13, "Enter");
		cdp.await(rows + " == 2 ? 'found' : ''", "found");
		Thread.sleep(600);
		cdp.eval("Array.from(document.querySelectorAll('[id=\"" + combo + "_ListBox\"] tbody tr')).filter(r => r.innerText.includes('" + text + "')).pop().querySelectorAll('div')[1].click(); ''");
		Thread.sleep(600);
	}

	private static void patient(HeadlessChromium cdp, String id, String surname, String given, String sex) throws Exception {
		cdp.eval("var t = Array.from(document.querySelectorAll('input.textBox')); t[0].value = '" + id + "'; t[1].value = '" + surname + "'; t[2].value = '"
				+ given + "'; ''");
		pick(cdp, "Base.XdsDomains", "1.2.3.4");
		pick(cdp, "PatientDemographics.Gender", sex);
		cdp.eval("Array.from(document.querySelectorAll('select')).forEach(s => { var o = Array.from(s.options).map(x => x.text);"
				+ " var v = o.includes('1970') ? '1970' : o.length == 12 || o.length == 13 ? '03' : o.length >= 31 && o.length <= 32 ? '01' : null;"
				+ " if (v) { s.selectedIndex = o.indexOf(v); s.dispatchEvent(new Event('change')); } }); ''");
		cdp.eval("Array.from(document.querySelectorAll('input.textBox')).filter(t => t.parentElement.parentElement.innerText.includes('BirthPlace'))"
				+ ".forEach(t => { if (!t.value) t.value = 'Vienna'; }); ''");
	}

	/** Fills the text section's text area (the i-th of the form). */
	private static void text(HeadlessChromium cdp, int i, String text) throws Exception {
		cdp.eval("var a = document.querySelectorAll('textarea.section-TextArea')[" + i + "]; a.value = '" + text + "'; a.dispatchEvent(new Event('change')); ''");
	}
}
