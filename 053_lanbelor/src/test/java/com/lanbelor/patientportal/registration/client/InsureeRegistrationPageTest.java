package com.lanbelor.patientportal.registration.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled insuree registration pages (profile gwt) in headless Chromium, served by the web app with its
 * web.xml: each flow the URL's action chooses loads its German texts and asks the registration plug-in's RPC service
 * (120) at the module base for its client configuration; that plug-in is not in the build, so the call is answered
 * with the container's error and the page shows its message.
 */
class InsureeRegistrationPageTest {

	@Test
	void eachFlowAsksTheRegistrationServiceForItsConfiguration() throws Exception {
		File[] compiled = new File("target").listFiles(f -> new File(f, "insureeregistration/insureeregistration.nocache.js").isFile());
		assumeTrue(compiled != null && compiled.length == 1, "the insuree registration is not GWT-compiled (profile gwt)");
		WebAppTestServer app = WebAppTestServer.start();
		for (String action : new String[] { "", "?action=verification" }) {
			try (HeadlessChromium cdp = new HeadlessChromium()) {
				cdp.call("Page.enable", "{}");
				cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.alerts = []; window.alert = m => window.alerts.push(m);\"}");
				cdp.call("Page.navigate", "{\"url\":\"" + app.url("/InsureeRegistration.html" + action) + "\"}");

				assertEquals("Ein Problem ist aufgetreten", cdp.await("window.alerts.join('|')", "Ein Problem ist aufgetreten"), action);
				String requested = cdp.eval("performance.getEntriesByType('resource').map(r => r.name).join(' ')");
				assertTrue(requested.contains(app.url("/insureeregistration/LanguageLoaderService"))
						&& requested.contains(app.url("/insureeregistration/EhrRS_InsureeRegistration")), requested);
			}
		}
	}
}
