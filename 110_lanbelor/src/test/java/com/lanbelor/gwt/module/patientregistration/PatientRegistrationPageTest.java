package com.lanbelor.gwt.module.patientregistration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 110's patient registration in the page tests' health portal: a patient entered with the configured mandatory fields
 * is registered through the ADT source plugin (a new local id, fed to the PIX/PDQ stand-in), selected from the
 * success window and found by the patient search; a patient without a given name is refused with the screen's message
 * (the screen's texts in English, from the portal's language file).
 */
class PatientRegistrationPageTest {

	private static Portal portal;
	private static HeadlessChromium browser;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start();
		browser = portal.browser;
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	private static void enter(String family, String given) throws Exception {
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.openModule(browser, "ModulePatientRegistration");
		// the activation's local id request disables the form's actions until it answers: the form is ready after it
		browser.await("Array.from(document.querySelectorAll('button')).some(function(b) { return b.offsetParent && !b.disabled"
				+ " && b.textContent.trim() == 'Register patient'; }) ? 'ready' : ''", "ready");
		HealthPortalTestPages.type(browser, "Nachname", family);
		HealthPortalTestPages.type(browser, "Vorname", given);
		HealthPortalTestPages.date(browser, 0, 1980, 3, 15);
		HealthPortalTestPages.click(browser, "Register patient");
	}

	@Test
	void aPatientIsRegisteredAndFound() throws Exception {
		enter("Neumann", "Nora");
		HealthPortalTestPages.click(browser, "Yes");

		assertEquals("registered", browser.await("document.body.innerText.indexOf('Patient registered') >= 0 ? 'registered' : ''",
				"registered"), HealthPortalTestPages.errors(browser));
		// the success window selects the registered patient for the portal's header
		HealthPortalTestPages.click(browser, "Select patient");
		assertEquals("selected", browser.await("document.body.innerText.indexOf('Nora Neumann') >= 0 ? 'selected' : ''", "selected"), HealthPortalTestPages.errors(browser));
		String rows = HealthPortalTestPages.searchPatients(browser, "Neumann");
		assertTrue(rows.matches("Neumann , Nora geb. 15.03.1980 ID H\\d+.*"), rows);
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	@Test
	void aPatientWithoutGivenNameIsRefused() throws Exception {
		enter("Ohnename", "");

		assertEquals("refused", browser.await("document.body.innerText.indexOf('Please fill in all mandatory fields') >= 0 ? 'refused' : ''",
				"refused"), HealthPortalTestPages.errors(browser));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
		assertEquals("-", HealthPortalTestPages.searchPatients(browser, "Ohnename"));
	}
}
