package com.lanbelor.gwt.module.patientdetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 030's patient detail in the page tests' health portal: it opens for the selected patient (its id table on
 * gwt-material-table, whose module the material base loads) with the patient's configured data.
 */
class PatientDetailPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-340^1.2.3.4.1", "N-340^1.2.3.4.3" }, "Huber", "Hanna", "F", "19880808");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	@Test
	void theDetailShowsTheSelectedPatient() throws Exception {
		portal.openWith("Huber", "Hanna");

		HealthPortalTestPages.openModule(portal.browser, "ModulePatientDetail");

		String values = portal.browser.await("(function() { var v = Array.from(document.querySelectorAll('input')).filter(function(e) { return e.offsetParent; })"
				+ ".map(function(e) { return e.value; }).join('|'); return v.indexOf('Hanna') >= 0 ? v : ''; })()", null);
		assertEquals(true, values.contains("Huber") && values.contains("Hanna"), values + HealthPortalTestPages.errors(portal.browser));
		assertEquals("shown", portal.browser.await("document.body.innerText.indexOf('N-340') >= 0 && document.body.innerText.indexOf('H-340') >= 0 ? 'shown' : ''",
				"shown"), HealthPortalTestPages.errors(portal.browser));
	}
}
