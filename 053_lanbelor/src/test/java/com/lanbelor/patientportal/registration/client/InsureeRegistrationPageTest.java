package com.lanbelor.patientportal.registration.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled insuree registration pages (profile gwt) in headless Chromium, served by the web app with its
 * web.xml: the page loads its texts and the client configuration of 120's RPC service at its module base, the insuree
 * accepts the agreement and, on the form, enters a user name, which the form checks through the RPC service against the
 * Keycloak users of the start's LDAP: a taken one is marked as not available, a free one is not. The page shows the
 * language keys, as the start ships no texts for them. The smart onboarding form links its data privacy text (a text of
 * the test's in the language folder of spiritCfgDir) to the configured data privacy address.
 */
class InsureeRegistrationPageTest {

	/** The user name input of the form (by its label). */
	private static final String USER_NAME = "Array.from(document.querySelectorAll('input')).filter(i => i.labels && i.labels[0]"
			+ " && i.labels[0].textContent.startsWith('registration.form.input.user.name'))[0]";

	@Test
	void theFormChecksTheUserNameThroughTheRegistrationService() throws Exception {
		File[] compiled = new File("target").listFiles(f -> new File(f, "insureeregistration/insureeregistration.nocache.js").isFile());
		assumeTrue(compiled != null && compiled.length == 1, "the insuree registration is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		UserLdapTestServer ldap = new UserLdapTestServer();
		try (EhrBaseTestCfg cfg = new EhrBaseTestCfg()) {
			cfg.start(ldap::stop);
			WebAppTestServer app = cfg.webApp();
			for (String[] name : new String[][] { { "JaneDoe", "registration.form.check.user.name.not.available" }, { "AnnaBerger", "" } }) {
				try (HeadlessChromium cdp = new HeadlessChromium()) {
					// the page's GWT RPC calls as they are answered
					cdp.call("Page.enable", "{}");
					cdp.call("Page.addScriptToEvaluateOnNewDocument", "{\"source\":\"window.rpcs = []; const send = XMLHttpRequest.prototype.send; "
							+ "XMLHttpRequest.prototype.send = function(b) { this.addEventListener('load', () => rpcs.push(b + ' => ' + this.responseText)); "
							+ "return send.call(this, b); };\"}");
					cdp.call("Page.navigate", "{\"url\":\"" + app.url("/InsureeRegistration.html") + "\"}");
					assertEquals("2", cdp.await("document.querySelectorAll('input[type=checkbox]').length + ''", "2"), cdp.eval("document.body.innerText"));
					assertTrue(cdp.eval("rpcs.join()").contains("loadClientConfigRegistration"), cdp.eval("rpcs.join()"));

					// the agreement accepted, the form shown
					cdp.eval("document.querySelectorAll('input[type=checkbox]').forEach(c => c.click()); Array.from(document.querySelectorAll('button'))"
							+ ".filter(b => b.textContent.trim() == 'registration.agreement.button.agree')[0].click(); ''");
					assertEquals("form", cdp.await(USER_NAME + " ? 'form' : ''", "form"), cdp.eval("document.body.innerText"));

					cdp.eval("(() => { const u = " + USER_NAME + "; u.value = '" + name[0] + "'; u.dispatchEvent(new Event('change')); })(); ''");
					String checked = cdp.await("rpcs.filter(r => r.includes('|checkUsername|') && r.includes('|" + name[0] + "|')).join()", null);
					assertTrue(checked.contains("=> //OK"), checked);
					String error = cdp.await(USER_NAME + ".disabled ? 'locked' : " + USER_NAME + ".parentElement.querySelector('.field-error-label') ? "
							+ USER_NAME + ".parentElement.querySelector('.field-error-label').textContent : ''", name[1]);
					assertEquals(name[1], error, name[0]);
				}
			}
		}
	}

	@Test
	void smartOnboardingLinksTheDataPrivacyTextToTheDataPrivacyAddress() throws Exception {
		File[] compiled = new File("target").listFiles(f -> new File(f, "insureeregistration/insureeregistration.nocache.js").isFile());
		assumeTrue(compiled != null && compiled.length == 1, "the insuree registration is not GWT-compiled (profile gwt)");
		StsKeyStore.ensure();
		try (EhrBaseTestCfg cfg = new EhrBaseTestCfg()) {
			// both addresses of the smart onboarding, its consent request from the cache's mock data
			cfg.replace("smsConfigNameSmartOnboardingSuccess=", "urlTermsOfUseSmartOnboarding=\"http://localhost/terms\" urlDataPrivacySmartOnboarding=\"http://localhost/privacy\" smsConfigNameSmartOnboardingSuccess=")
					.replace("key=\"samlArtifactCacheSmartOnboardingConsentRequest\" artifactIssuer=\"SpiritHealthPortal\">", "key=\"samlArtifactCacheSmartOnboardingConsentRequest\" artifactIssuer=\"SpiritHealthPortal\" useMock=\"true\">"
							+ "<CI key=\"mockDataPatientId\" value=\"A123456780\"/><CI key=\"mockDataBirthdate\" value=\"19850304\"/><CI key=\"mockDataGivenName\" value=\"Anna\"/>"
							+ "<CI key=\"mockDataFamilyName\" value=\"Berger\"/><CI key=\"mockDataMobilePhone\" value=\"+4366412345678\"/>");
			WebAppTestServer app = cfg.webApp();
			Path texts = Path.of(System.getProperty("spiritCfgDir"), "language");
			Properties privacy = new Properties();
			privacy.setProperty("registration.smart.onboarding.text.data.privacy", "I accept the {LINK|0|data privacy statement}.");
			try (HeadlessChromium cdp = new HeadlessChromium()) {
				try (OutputStream out = Files.newOutputStream(Files.createDirectories(texts.resolve("en")).resolve("Registration.xml"))) {
					privacy.storeToXML(out, null);
				}
				cdp.open(app.url("/InsureeRegistration.html?action=smartOnboarding&SAMLart=mock"));
				String link = "Array.from(document.querySelectorAll('a')).filter(a => a.textContent == 'data privacy statement').map(a => a.getAttribute('href')).join()";
				assertEquals("http://localhost/privacy", cdp.await(link, "http://localhost/privacy"), cdp.eval("document.body.innerText"));
			} finally {
				Files.delete(texts.resolve("en/Registration.xml"));
				Files.delete(texts.resolve("en"));
				Files.delete(texts);
			}
		}
	}
}
