package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal "EllaLin" in headless Chromium, from its URL: the start chain (basic configuration, header, auto
 * log-in) shows the log-in widget (no identity provider is active in the packaged configuration); a wrong password is
 * refused by the STS stand-in; a doctor's log-in shows the portal with the screens of the doctor's rights, the log-out
 * the log-in again, and a nurse's log-in the portal without the registration and insert screens.
 */
class EllaLinPageTest {

	private static final String BODY = "document.body.innerText";

	/** Counts the page's calls still waiting for their answer (GWT RPC sends each through XMLHttpRequest). */
	private static final String COUNT_CALLS = "if (window == top) window.calls = 0; const send = XMLHttpRequest.prototype.send;"
			+ "XMLHttpRequest.prototype.send = function(body) { top.calls++; this.addEventListener('loadend', () => top.calls--); return send.call(this, body); };";

	private EllaLinApp app;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (app != null) app.close();
	}

	@Test
	void logInShowsThePortalWithTheScreensOfTheUsersRole() throws Exception {
		assumeTrue(EllaLinApp.gwtOutput() != null, "the portal is not GWT-compiled (profile gwt)");
		app = new EllaLinApp();
		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Page.enable", "{}");
		cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"" + COUNT_CALLS + "\"}");
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/") + "\"}");
		assertEquals("yes", awaitLogInWidget(cdp), cdp.eval("location.href + ' ' + " + BODY));

		logIn(cdp, "JaneDoe", "wrong", "Doctor");
		// refused: the log-in widget shows the service's answer
		String refused = cdp.await(BODY + ".includes('password is wrong') && document.querySelector('input[name=uid]') ? " + BODY + " : ''", null);
		assertTrue(refused.contains("401") && refused.contains("the user name or password is wrong"), refused);

		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLin.html") + "\"}");
		assertEquals("yes", awaitLogInWidget(cdp));
		logIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		String doctor = cdp.await(BODY + ".includes('Role: Doctor') && " + BODY + ".includes('Insert document') ? " + BODY + " : ''", null);
		assertTrue(doctor.contains("Patient search") && doctor.contains("Patient registration") && doctor.contains("Document search"), doctor);
		// the licence check refuses: no consent, CDA form filler or XDM import (EllaLinLicensedPageTest opens them)
		String menus = cdp.eval("document.body.textContent");
		assertFalse(menus.contains("Patient consent") || menus.contains("CDA document") || menus.contains("XDM import"), menus);

		// the user logs out once the portal's start calls have answered: a call answered after the log-out fails
		assertEquals("yes", cdp.await("(window.idle = calls == 0 ? (window.idle || 0) + 1 : 0) >= 3 ? 'yes' : ''", "yes"));
		closeErrorPopups(cdp);
		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent == 'Log out')[0].click(); ''");
		assertEquals("yes", cdp.await("document.querySelector('input[name=role]') && !" + BODY + ".includes('Role: Doctor') ? 'yes' : ''", "yes"), cdp.eval(BODY));

		logIn(cdp, "MaxMuster", "max-secret", "Nurse");
		String nurse = cdp.await(BODY + ".includes('Role: Nurse') && " + BODY + ".includes('Patient search') ? " + BODY + " : ''", null);
		assertTrue(nurse.contains("Document search"), nurse + " at " + cdp.eval("location.href + ' ' + " + BODY));
		assertFalse(nurse.contains("Patient registration") || nurse.contains("Insert document"), nurse);
	}

	private static String awaitLogInWidget(HeadlessChromium cdp) throws Exception {
		return cdp.await("document.querySelector('input[name=uid]') && document.querySelector('input[name=role]') ? 'yes' : ''", "yes");
	}

	/**
	 * Closes the error popups (modal: they swallow clicks elsewhere) that failed calls show, as the user would; the
	 * portal's message popups are DecoratedPopupPanels. The calls that carry the DTOs of the client DTO libraries fail
	 * since their field serializer (145) writes Object[] values, which the compiled portal's serialization policies do
	 * not allow.
	 */
	private static void closeErrorPopups(HeadlessChromium cdp) throws Exception {
		cdp.eval("Array.from(document.querySelectorAll('.gwt-PopupPanel *, .gwt-DecoratedPopupPanel *, .gwt-DialogBox *')).filter(e => e.childElementCount == 0 && e.textContent == 'Close')"
				+ ".forEach(e => e.click()); ''");
	}

	/** Types user name, password, the organisation's OID (Sample Hospital) and the role into the log-in widget and presses Login. */
	private static void logIn(HeadlessChromium cdp, String user, String password, String role) throws Exception {
		closeErrorPopups(cdp);
		cdp.eval("document.querySelector('input[name=uid]').value = '" + user + "'; document.querySelector('input[name=password]').value = '" + password + "';"
				+ "document.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; document.querySelector('input[name=role]').value = '" + role + "';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
	}
}
