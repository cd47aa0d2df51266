package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration screen of the EHR portal in headless Chromium, from its URL: the log-in widget, then after the
 * log-in through the STS stand-in the user panel with the user's organisation and role and the log-out, and, once the
 * user's authorization has answered, the settings frame where it grants ConfigurationAccess (a Doctor, not a Nurse):
 * 026's editor on the portal's application configuration for the DNs of the user's and the organisation's LDAP entries,
 * where an entry changed and saved is read back; 026's editor where the screen's settings frame opens it shows the
 * portal's configuration as its tree. 026's editor on the portal's client configuration lists the packaged values of
 * the document list's cells and the patient's detail; a value added to a cell and saved stands beside the packaged one
 * (an empty one is not written), and the portal's document list shows it after a new log-in.
 */
class EhrConfigurationPageTest {

	private static final String BODY = "document.body.innerText";

	private EllaLinApp app;
	private HeadlessChromium chromium;
	private EhrBaseTestCfg cfg;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (app != null) app.close();
		if (cfg != null) cfg.close();
	}

	/** The text field of the entry "Application Name" in the document DOC. */
	private static final String FIELD = "Array.from(DOC.querySelectorAll('tr')).filter(r => r.cells.length == 2 && r.cells[0].innerText.trim() == 'Application Name')"
			+ ".map(r => r.querySelector('input'))[0]";

	/** Clicks the node "Application" of the editor's tree in the frame, once it shows; the value of its entry's field. */
	private static String openEntry(HeadlessChromium cdp, String frame) throws Exception {
		String doc = frame + ".contentDocument";
		String node = "Array.from(" + doc + ".querySelectorAll('.x-tree-node-text')).filter(e => e.textContent == 'Application').pop()";
		cdp.await(doc + " && " + node + " ? 'yes' : ''", "yes");
		cdp.eval(node + ".click(); ''");
		String field = FIELD.replace("DOC", doc);
		return cdp.await(doc + " && " + field + " ? " + field + ".value : ''", null);
	}

	/** Marks the page's window once the answer to the user's authorization request has been handled. */
	private static final String AUTHORIZED = "const open = XMLHttpRequest.prototype.open; XMLHttpRequest.prototype.open = function(method, url) {"
			+ " if (String(url).endsWith('AuthorizationRequestService')) this.addEventListener('loadend', () => window.authorized = true); return open.apply(this, arguments); };";

	private static final String FRAME = "document.querySelector('iframe[src*=GwtConfigurationInterface]')";

	/**
	 * Opens the screen from its URL and logs the user in with its widget; the page's text once the user panel shows,
	 * and whether the settings frame is "shown" or "hidden" once the user's authorization has answered.
	 */
	private String[] logIn(String user, String password, String role) throws Exception {
		assumeTrue(EllaLinApp.gwtOutput() != null && new java.io.File(EllaLinApp.gwtOutput(), "EllaLin/EhrConfiguration/EhrConfiguration.nocache.js").isFile(),
				"the configuration screen is not GWT-compiled (profile gwt)");
		if (app == null) app = new EllaLinApp();
		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Page.enable", "{}");
		cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"" + AUTHORIZED + "\"}");
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EhrConfiguration.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, user, password, role);
		String shown = cdp.await(BODY + ".includes('Logout') ? " + BODY + " : ''", null);
		return new String[] { shown, cdp.await("window.authorized && " + FRAME + " ? (" + FRAME + ".offsetParent ? 'shown' : 'hidden') : ''", null) };
	}

	@Test
	void aNurseGetsNoSettings() throws Exception {
		String[] shown = logIn("MaxMuster", "max-secret", "Nurse");
		assertTrue(shown[0].contains("1.2.3.4.5.6") && shown[0].contains("Nurse"), shown[0] + " at " + chromium.eval("location.href"));
		assertEquals("hidden", shown[1], shown[0]);
	}

	@Test
	void logInShowsTheUserPanel() throws Exception {
		String[] shown = logIn("JaneDoe", "jane-secret", "Doctor");
		assertTrue(shown[0].contains("1.2.3.4.5.6") && shown[0].contains("Doctor"), shown[0] + " at " + chromium.eval("location.href"));
		assertEquals("shown", shown[1], shown[0]);
		HeadlessChromium cdp = chromium;

		// the settings frame: 026's editor on the portal's application configuration for the DNs of the user's and the
		// login organisation's LDAP entries; an entry changed and saved there is read back when the frame opens again
		String frame = FRAME;
		String src = cdp.eval(frame + ".src");
		assertTrue(src.contains("organisation=o=Sample%20Hospital,o=spirit,c=at") && src.contains("user=uniqueIdentifier=JaneDoe,ou=users,ou=keycloak,o=spirit,c=at"), src);
		assertEquals("EllaLin", openEntry(cdp, frame), cdp.eval(frame + ".contentDocument.body.innerText"));
		cdp.eval("var i = " + FIELD.replace("DOC", frame + ".contentDocument") + "; i.value = 'EllaLin Vienna'; i.dispatchEvent(new Event('change')); "
				+ "Array.from(" + frame + ".contentDocument.querySelectorAll('button')).filter(b => /save|speichern/i.test(b.textContent))[0].click(); ''");
		// saved once the progress bar is hidden again
		cdp.await("Array.from(" + frame + ".contentDocument.querySelectorAll('.x-progress-wrap')).every(p => p.offsetParent == null) ? 'yes' : ''", "yes");
		cdp.eval(frame + ".contentWindow.saved = true; " + frame + ".contentWindow.location.reload(); ''");
		cdp.await(frame + ".contentWindow.saved ? '' : 'yes'", "yes");
		assertEquals("EllaLin Vienna", openEntry(cdp, frame), cdp.eval(frame + ".contentDocument.body.innerText"));

		// 026's editor where the settings frame opens it, on the portal's packaged configuration: its tree holds the
		// configuration's nodes (each with the description and uid the editor reads)
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/SpiritConfiguration/GwtConfigurationInterface.html?object=EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE"
				+ "&instance=EllaLin_PRODUCT_APPLICATION&isServer=true&isClient=false&isWindow=false") + "\"}");
		String tree = cdp.await("document.querySelectorAll('.x-tree-node-text').length > 40 ? Array.from(document.querySelectorAll('.x-tree-node-text')).map(e => e.textContent).join('|') : ''", null);
		for (String node : new String[] { "Client", "Identity Provider Login", "Standard Patient Search Mask", "Advanced Search", "Patient Update" })
			assertTrue(("|" + tree + "|").contains("|" + node + "|"), node + " in " + tree);
		// a node's entries show (its text fields of the type the editor reads)
		cdp.eval("Array.from(document.querySelectorAll('.x-tree-node-text')).filter(e => e.textContent == 'Identity Provider Login').pop().click(); ''");
		String alias = FIELD.replace("DOC", "document").replace("Application Name", "Identity Provider alias");
		assertEquals("TalreTec", cdp.await(alias + " ? " + alias + ".value : ''", null), cdp.eval(BODY));

		// the editor opened without the isServer and isClient flags loads the configuration too
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/GwtConfiguration.html?object=EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE&instance=EllaLin_PRODUCT_APPLICATION&isWindow=false") + "\"}");
		assertEquals("yes", cdp.await("document.querySelectorAll('.x-tree-node-text').length > 40 ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}

	/** The values listed by the multi-value field of the label (the list below its text field) in the document. */
	private static final String VALUES = "Array.from(document.querySelectorAll('tr')).filter(r => r.cells.length == 2 && r.cells[0].innerText.trim() == 'LABEL')"
			+ ".map(r => Array.from(r.nextElementSibling.querySelector('select').options).map(o => o.value).join(','))[0]";

	/** Clicks the editor's tree node of the text that follows the node of the parent's text; once its field of the label shows, its values. */
	private static String values(HeadlessChromium cdp, String parent, String node, String label) throws Exception {
		cdp.eval("{ const n = Array.from(document.querySelectorAll('.x-tree-node-text')); n.slice(n.findIndex(e => e.textContent == '" + parent + "'))"
				+ ".find(e => e.textContent == '" + node + "').click(); '' }");
		String values = VALUES.replace("LABEL", label);
		return cdp.await(values + " != null ? " + values + " : ''", null);
	}

	@Test
	void theEditorListsThePortalsMultiValuesAndOneAddedShowsInTheDocumentList() throws Exception {
		// Max Muster's lab report at the XDS stand-in, the portal's log-in and then 026's editor on its client configuration,
		// which the portal's screens read
		cfg = new EhrBaseTestCfg();
		EllaLinDocumentPageTest.standIns(cfg, new String[] { "4711", "Max", "M", "19700101" });
		app = new EllaLinApp();
		EllaLinDocumentPageTest.submit(WebAppLogIn.client(cfg.webApp(), "JaneDoe", "Jane Doe", "Doctor"), "1.2.3.4.9.71.1");
		logIn("JaneDoe", "jane-secret", "Doctor");
		HeadlessChromium cdp = chromium;
		String editor = app.url("/GwtConfiguration.html?object=EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE&instance=EllaLin_PRODUCT_APPLICATION&isServer=false&isClient=true&isWindow=false");
		cdp.call("Page.navigate", "{\"url\":\"" + editor + "\"}");
		cdp.await("document.querySelectorAll('.x-tree-node-text').length > 40 ? 'yes' : ''", "yes");

		// the packaged values of the document list's cells and the patient's detail
		assertEquals("2", values(cdp, "Document Table Data", "Column 1", "First Row"), cdp.eval(BODY));
		assertEquals("c.2|19", values(cdp, "Document Table Data", "Column 1", "Second Row") + "|" + values(cdp, "Document Table Data", "Column 1", "Third Row"));
		assertEquals("c.0.0|c.0.1|c.1", values(cdp, "Document Table Data", "Column 2", "First Row") + "|" + values(cdp, "Document Table Data", "Column 2", "Second Row") + "|"
				+ values(cdp, "Document Table Data", "Column 2", "Third Row"));
		assertEquals("c.6|c.4|c.5", values(cdp, "Document Table Data", "Column 3", "First Row") + "|" + values(cdp, "Document Table Data", "Column 3", "Second Row") + "|"
				+ values(cdp, "Document Table Data", "Column 3", "Third Row"));
		assertEquals("1,2,20", values(cdp, "Patient Detail", "Navigation", "Detail Data"));

		// the creation time (19) and an empty value added to Column 1's First Row (Enter in its text field), saved: the
		// creation time stands beside the title, the empty value is not written
		values(cdp, "Document Table Data", "Column 1", "First Row");
		String text = "Array.from(document.querySelectorAll('tr')).filter(r => r.cells.length == 2 && r.cells[0].innerText.trim() == 'First Row')[0].querySelector('input')";
		for (String value : new String[] { "19", "" })
			cdp.eval("{ const t = " + text + "; t.value = '" + value + "'; t.dispatchEvent(new KeyboardEvent('keyup', { keyCode: 13, bubbles: true })); '' }");
		assertEquals("2,19,", cdp.eval(VALUES.replace("LABEL", "First Row")));
		cdp.eval("Array.from(document.querySelectorAll('button')).filter(b => /save|speichern/i.test(b.textContent))[0].click(); ''");
		cdp.await("Array.from(document.querySelectorAll('.x-progress-wrap')).every(p => p.offsetParent == null) ? 'yes' : ''", "yes");
		cdp.call("Page.navigate", "{\"url\":\"" + editor + "\"}");
		cdp.await("document.querySelectorAll('.x-tree-node-text').length > 40 ? 'yes' : ''", "yes");
		assertEquals("2,19", values(cdp, "Document Table Data", "Column 1", "First Row"), cdp.eval(BODY));

		// a new log-in to the portal: his lab report's link reads its title and creation time
		chromium.close();
		cdp = chromium = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		cdp.await(BODY + ".includes('Role: Doctor') && document.getElementById('1')?.offsetParent ? 'yes' : ''", "yes");
		cdp.eval("document.getElementById('1').value = 'Muster'; Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == 'Search')[0].click(); ''");
		cdp.await(BODY + ".split('Patient list').pop().includes('Max') ? 'yes' : ''", "yes");
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent.trim() == 'Max').pop().click(); ''");
		String link = "Array.from(document.querySelectorAll('.hyperlink')).map(l => l.textContent).filter(t => t.startsWith('Laboratory report'))[0]";
		String title = cdp.await(link + " || ''", null);
		assertTrue(title.matches("Laboratory report\\s+\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"), title);
	}
}
