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
 * log-in through the STS stand-in the user panel with the user's organisation and role and the log-out; 026's editor
 * where the screen's settings frame opens it shows the portal's configuration as its tree.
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

	@Test
	void logInShowsTheUserPanel() throws Exception {
		assumeTrue(EllaLinApp.gwtOutput() != null && new java.io.File(EllaLinApp.gwtOutput(), "EllaLin/EhrConfiguration/EhrConfiguration.nocache.js").isFile(),
				"the configuration screen is not GWT-compiled (profile gwt)");
		app = new EllaLinApp();
		HeadlessChromium cdp = chromium = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EhrConfiguration.html") + "\"}");
		assertEquals("yes", cdp.await("document.querySelector('input[name=uid]') && document.querySelector('input[name=role]') ? 'yes' : ''", "yes"),
				cdp.eval("location.href + ' ' + " + BODY));

		cdp.eval("document.querySelector('input[name=uid]').value = 'MaxMuster'; document.querySelector('input[name=password]').value = 'max-secret';"
				+ "document.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; document.querySelector('input[name=role]').value = 'Nurse';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
		String shown = cdp.await(BODY + ".includes('Logout') ? " + BODY + " : ''", null);
		assertTrue(shown.contains("1.2.3.4.5.6") && shown.contains("Nurse"), shown + " at " + cdp.eval("location.href"));

		// 026's editor where the settings frame opens it, on the portal's packaged configuration: its tree holds the
		// configuration's nodes (each with the description and uid the editor reads)
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/SpiritConfiguration/GwtConfigurationInterface.html?object=EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE"
				+ "&instance=EllaLin_PRODUCT_APPLICATION&isServer=true&isClient=false&isWindow=false") + "\"}");
		String tree = cdp.await("document.querySelectorAll('.x-tree-node-text').length > 40 ? Array.from(document.querySelectorAll('.x-tree-node-text')).map(e => e.textContent).join('|') : ''", null);
		for (String node : new String[] { "Client", "Identity Provider Login", "Standard Patient Search Mask", "Advanced Search", "Patient Update" })
			assertTrue(("|" + tree + "|").contains("|" + node + "|"), node + " in " + tree);
	}
}
