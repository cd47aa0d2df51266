package com.lanbelor.PatientSearchGwtModule.modules.patientsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 078's patient search in the page tests' health portal (its modules pass the licence check), after the web app's
 * JWT log-in of a doctor: the PDQ consumer asks the HL7 v3 PIX/PDQ stand-in, the rows show the configured columns, a
 * click selects the patient for the portal's header, a name nobody has shows the search's message.
 */
class PatientSearchPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-300^1.2.3.4.1" }, "Berger", "Anna", "F", "19800315")
				.patient(new String[] { "H-301^1.2.3.4.1" }, "Berger", "Bernd", "M", "19750520");
		browser = portal.browser;
		page = portal.page;
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	private static HeadlessChromium browser;
	private static String page;

	@Test
	void patientsAreFoundAndOneIsSelected() throws Exception {
		HealthPortalTestPages.open(browser, page);
		assertTrue(browser.eval("document.body.innerText").contains("No patient selected"));

		String rows = HealthPortalTestPages.searchPatients(browser, "Berger");

		assertEquals(2, rows.split("\n").length, rows);
		assertTrue(rows.contains("Berger , Anna") && rows.contains("geb. 15.03.1980") && rows.contains("ID H-300"), rows);
		assertTrue(rows.contains("Berger , Bernd") && rows.contains("ID H-301"), rows);
		HealthPortalTestPages.selectPatient(browser, "Berger", "Bernd");
		assertTrue(!browser.eval("document.body.innerText").contains("No patient selected"));
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}

	@Test
	void aNameNobodyHasFindsNone() throws Exception {
		HealthPortalTestPages.open(browser, page);

		assertEquals("-", HealthPortalTestPages.searchPatients(browser, "Nobody"), HealthPortalTestPages.errors(browser));
	}
}
