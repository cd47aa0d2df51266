package com.lanbelor.gwt.module.modules.patientmerge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 065's patient merge in the page tests' health portal: two records of one patient are found through 074's plugin
 * (the PDQ consumer at the PIX/PDQ stand-in), set as survivor and donor and merged through the ADT source plugin; the
 * patient search then finds one patient. The survivor is refused as donor (the screen's texts in English).
 */
class PatientMergePageTest {

	private static Portal portal;
	private static HeadlessChromium browser;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-401^1.2.3.4.1" }, "Maier", "Max", "M", "19700101")
				.patient(new String[] { "H-402^1.2.3.4.1" }, "Maier", "Max", "M", "19700101");
		browser = portal.browser;
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** Sets the result row of the patient id as survivor or donor (Survivor/Donor of its menu). */
	private static void set(String id, String as) throws Exception {
		assertEquals("set", browser.await("(function() { var r = Array.from(document.querySelectorAll('tr.data-row')).filter(function(r) { return r.offsetParent"
				+ " && r.innerText.indexOf('" + id + "') >= 0; })[0]; var a = r && Array.from(r.querySelectorAll('a')).filter(function(a) {"
				+ " return a.textContent.trim() == '" + as + "'; })[0]; if (!a) return ''; a.click(); return 'set'; })()", "set"), HealthPortalTestPages.errors(browser));
	}

	@Test
	void twoRecordsOfOnePatientAreMerged() throws Exception {
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.openModule(browser, "ModulePatientMerge");
		HealthPortalTestPages.type(browser, "Nachname", "Maier");
		HealthPortalTestPages.click(browser, "Search");
		set("H-401", "Survivor");
		// the survivor is refused as donor
		set("H-401", "Donor");
		assertEquals("refused", browser.await("document.body.innerText.indexOf('Survivor and donor cannot be the same patient') >= 0 ? 'refused' : ''",
				"refused"), HealthPortalTestPages.errors(browser));
		set("H-402", "Donor");
		HealthPortalTestPages.click(browser, "Merge patients");
		HealthPortalTestPages.click(browser, "Yes");

		assertEquals("merged", browser.await("document.body.innerText.indexOf('The patients were merged') >= 0 ? 'merged' : ''",
				"merged"), HealthPortalTestPages.errors(browser));
		String rows = HealthPortalTestPages.searchPatients(browser, "Maier");
		assertTrue(rows.matches("Maier , Max geb. 01.01.1970 ID H-401[^\n]*"), rows);
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
