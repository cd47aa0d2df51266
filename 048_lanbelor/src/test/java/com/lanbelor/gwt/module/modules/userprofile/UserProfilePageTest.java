package com.lanbelor.gwt.module.modules.userprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;
import com.lanbelor.sms.standin.SmsGatewayStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 048's user profile in the page tests' health portal: JaneDoe changes her password (the start's LDIF holds her
 * README password) with the SMS code 118's plug-in sends to the SMS gateway stand-in; a wrong old password is refused.
 */
class UserProfilePageTest {

	private static UserLdapTestServer ldap;
	private static Portal portal;
	private static SmsGatewayStandIn sms;

	@BeforeAll
	static void start() throws Exception {
		ldap = new UserLdapTestServer();
		portal = Portal.start();
		// The gateway starts on a free port first; the configuration is then redeployed with its
		// URL in place of the fixed endpoint.
		sms = portal.cfg.start(new SmsGatewayStandIn(0));
		portal.cfg.replace("http://localhost:8139/sms", sms.url()).deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		// Either may still be null when start() failed partway.
		if (portal != null) portal.close();
		if (ldap != null) ldap.stop();
	}

	/**
	 * Takes the first rendered input (offsetParent set) whose first label reads exactly label,
	 * sets its value and fires input, change and keyup; the trailing '' makes the script return an
	 * empty string.
	 */
	private static void type(HeadlessChromium browser, String label, String value) throws Exception {
		browser.eval("(function() { var i = Array.from(document.querySelectorAll('input')).filter(function(e) { return e.offsetParent && e.labels"
				+ " && e.labels[0] && e.labels[0].textContent == '" + label + "'; })[0]; i.value = '" + value + "';"
				// the window enables its button on the fields' key events
				+ " ['input', 'change', 'keyup'].forEach(function(t) { i.dispatchEvent(new Event(t, { bubbles: true })); }); })(); ''");
	}

	/**
	 * Clicks every rendered button whose text contains text, not only the first.
	 */
	private static void click(HeadlessChromium browser, String text) throws Exception {
		browser.eval("Array.from(document.querySelectorAll('button')).filter(function(b) { return b.offsetParent && b.textContent.indexOf('" + text
				+ "') >= 0; }).forEach(function(b) { b.click(); }); ''");
	}

	/** The password change window of the profile, filled and confirmed with the SMS code; what shows then. */
	private static String changePassword(String oldPassword, String newPassword) throws Exception {
		HeadlessChromium browser = portal.browser;
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.openModule(browser, "ModuleUserProfile");
		// Waits until at least three rendered buttons read exactly "edit", then clicks the third;
		// the next wait confirms the password window opened.
		browser.await("(function() { var b = Array.from(document.querySelectorAll('button')).filter(function(e) { return e.offsetParent"
				+ " && e.textContent == 'edit'; }); if (b.length < 3) return ''; b[2].click(); return 'open'; })()", "open");
		browser.await("document.body.innerText.indexOf('Change password') >= 0 ? 'shown' : ''", "shown");
		type(browser, "Current password", oldPassword);
		type(browser, "New password", newPassword);
		type(browser, "Repeat the new password", newPassword);
		// Counting first makes the loop wait for a new SMS rather than take an older one: at most
		// 100 polls of 100 ms, about ten seconds.
		int sent = sms.received.size();
		click(browser, "Send SMS code");
		for (int i = 0; i < 100 && sms.received.size() == sent; i++)
			Thread.sleep(100);
		String text = sms.last("+4366410000001");
		// The code is the last space-separated word of the message.
		type(browser, "SMS code", text.substring(text.lastIndexOf(' ') + 1));
		click(browser, "Confirm");
		// Gives 'error' when a visible window titled Error shows, 'changed' when no window title
		// is visible, and '' otherwise so the wait goes on.
		return browser.await("(function() { var t = Array.from(document.querySelectorAll('.window-title')).filter(function(e) { return e.offsetParent; })"
				+ ".map(function(e) { return e.textContent; }); return t.indexOf('Error') >= 0 ? 'error' : (t.length == 0 ? 'changed' : ''); })()", null);
	}

	@Test
	void thePasswordIsChangedOnlyWithTheOldOne() throws Exception {
		// Only the first stored value is compared, never decoded.
		String stored = new KeycloakManager().getUserForUniqueIdentifier("JaneDoe").getUserPassword()[0];

		assertEquals("error", changePassword("Falsches-Passwort-1!", "Neu-Passwort-2026!"), HealthPortalTestPages.errors(portal.browser));
		assertEquals(stored, new KeycloakManager().getUserForUniqueIdentifier("JaneDoe").getUserPassword()[0]);

		assertEquals("changed", changePassword("jane-secret", "Neu-Passwort-2026!"), HealthPortalTestPages.errors(portal.browser));
		assertNotEquals(stored, new KeycloakManager().getUserForUniqueIdentifier("JaneDoe").getUserPassword()[0]);
	}
}
