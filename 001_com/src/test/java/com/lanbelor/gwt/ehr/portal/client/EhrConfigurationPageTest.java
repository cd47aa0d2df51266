package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
 * portal's configuration as its tree.
 */
class EhrConfigurationPageTest {

	private static final String BODY = "document.body.innerText";

	private EllaLinApp app;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (app != null) app.close();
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
		app = new EllaLinApp();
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
	}
}
