package com.lanbelor.gwt.module.modules.onboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.lanbelor.sms.standin.SmsGatewayStandIn;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 056's onboarding and smart onboarding in the page tests' health portal, through 045's plugin: patients of the
 * insurance's index (ILS, an HL7 v3 PIX/PDQ stand-in) not yet in the MPI (the portal's PIX/PDQ stand-in) confirm
 * their identity with the SMS code that the SMS configuration "onboarding" sends to the SMS gateway stand-in (its
 * 6 digits pass the code window of the client configuration); a wrong code is refused.
 */
class OnboardingPageTest {

	private static Portal portal;
	private static HeadlessChromium browser;
	private static SmsGatewayStandIn sms;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start();
		browser = portal.browser;
		V3ManagerStandIn ils = portal.cfg.start(new V3ManagerStandIn(0));
		sms = portal.cfg.start(new SmsGatewayStandIn(0));
		XdsRegistryStandIn registry = portal.cfg.start(new XdsRegistryStandIn(0));
		SamlArtifactIssuerStandIn artifacts = portal.cfg.start(new SamlArtifactIssuerStandIn(0));
		portal.cfg.replace("http://localhost:8094/pixpdq", ils.url()).replace("http://localhost:8139/sms", sms.url())
				.replace("http://localhost:8096/xds", registry.url()).replace("http://localhost:8138/artifact", artifacts.url())
				.replace("useHpd=\"true\"", "useHpd=\"false\"")
				.replace("file=\"target/applicationcockpit.p12\" pwd=\"changeit\" alias=\"applicationcockpit\"", "file=\"target/sts.p12\" pwd=\"changeit\" alias=\"sts\"")
				.deploy();
		HealthPortalTestPages.patient(ils, new String[] { "K3001^1.2.3.4.3" }, "Lang", "Lena", "F", "19850505");
		HealthPortalTestPages.patient(ils, new String[] { "K3002^1.2.3.4.3" }, "Kurz", "Karl", "M", "19790909");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** Fills the form of the (smart) onboarding with the patient and ticks that the patient was informed. */
	private static void enter(String module, String given, String family, int year, int month, int day, String phone, String kvnr) throws Exception {
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.openModule(browser, module);
		HealthPortalTestPages.type(browser, "Given name", given);
		HealthPortalTestPages.type(browser, "Family name", family);
		HealthPortalTestPages.date(browser, 0, year, month, day);
		HealthPortalTestPages.type(browser, "Mobile phone number", phone);
		HealthPortalTestPages.type(browser, "Insurance number", kvnr);
		browser.eval("Array.from(document.querySelectorAll('label')).filter(function(l) { return l.offsetParent && l.textContent.indexOf('The patient was informed') == 0; })[0].click(); ''");
		// smart onboarding: the first consent use case (onboarding: none, its use cases may stay empty)
		if (module.equals("ModuleSmartOnboarding"))
			browser.await("(function() { var s = Array.from(document.querySelectorAll('select[multiple]')).filter(function(e) { return e.options.length; })[0];"
					+ " if (!s) return ''; $(s).val([s.options[0].value]).trigger('change'); return s.options[0].text; })()", null);
	}

	/** The code of the last SMS to the phone ("Your onboarding code: 123456") once one came that is not the one before. */
	private static String code(String phone, String before) throws Exception {
		for (int i = 0; i < 100 && (sms.last(phone) == null || sms.last(phone).equals(before)); i++)
			Thread.sleep(100);
		return sms.last(phone).substring("Your onboarding code: ".length());
	}

	/** Whether the page's text (hidden parts too) holds the text, once it does. */
	private static boolean shows(String text) throws Exception {
		return "shown".equals(browser.await("document.body.textContent.indexOf('" + text + "') >= 0 ? 'shown' : ''", "shown"));
	}

	@Test
	void aWrongCodeIsRefusedAndThePatientOnboardedWithTheSentOne() throws Exception {
		enter("ModuleOnboarding", "Lena", "Lang", 1985, 5, 5, "+43660111", "K3001");
		HealthPortalTestPages.click(browser, "Confirm identity");
		String sent = code("+43660111", null);
		HealthPortalTestPages.type(browser, "Verification code", sent.equals("000000") ? "999999" : "000000");
		HealthPortalTestPages.click(browser, "Confirm");

		assertTrue(shows("Provided verification code is invalid!"), HealthPortalTestPages.errors(browser));
		assertEquals("true", browser.eval("Array.from(document.querySelectorAll('button')).filter(function(b) { return b.textContent.trim() == 'Onboard patient'; })[0].disabled"));

		HealthPortalTestPages.click(browser, "Send the code again");
		HealthPortalTestPages.type(browser, "Verification code", code("+43660111", "Your onboarding code: " + sent));
		HealthPortalTestPages.click(browser, "Confirm");
		assertTrue(shows("The identity of the patient was confirmed"), HealthPortalTestPages.errors(browser));
		HealthPortalTestPages.click(browser, "Onboard patient");

		assertTrue(shows("The patient was onboarded"), HealthPortalTestPages.errors(browser));
		String rows = HealthPortalTestPages.searchPatients(browser, "Lang");
		assertTrue(rows.matches("Lang , Lena geb. 05.05.1985 ID H\\d+.*"), rows);
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	@Test
	void aPatientIsSmartOnboarded() throws Exception {
		enter("ModuleSmartOnboarding", "Karl", "Kurz", 1979, 9, 9, "+43660222", "K3002");
		HealthPortalTestPages.click(browser, "Onboard patient");
		HealthPortalTestPages.type(browser, "Verification code", code("+43660222", null));
		HealthPortalTestPages.click(browser, "Confirm");

		assertTrue(shows("The patient is onboarded."), HealthPortalTestPages.errors(browser));
		// the patient gets the link to the patient portal with the artifact of the onboarding
		assertTrue(sms.last("+43660222").startsWith("http://localhost:8080/PatientPortal.html?SAMLart="), sms.last("+43660222"));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
