package com.lanbelor.gwt.module.modules.fitnessdashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.cdr.CDRTestServer;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import java.time.Instant;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 058's fitness dashboard and details in the page tests' health portal: for the selected patient the dashboard asks
 * 032's fitness plug-in, which queries the clinical data repository of cs/EhrBase.xml (055's CDR as the README starts
 * it, CDRTestServer) with the patient's id of the configured domain; a tile's details open with its measure.
 */
class FitnessPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-330^1.2.3.4.1" }, "Fink", "Frieda", "F", "19950909")
				.patient(new String[] { "H-331^1.2.3.4.1" }, "Falk", "Fabian", "M", "19900101")
				.patient(new String[] { "H-332^1.2.3.4.1" }, "Frei", "Fanny", "F", "19850505");
		// the step count (LOINC 55423-8) and heart rate (8867-4) of the client configuration's FitnessObservationCodes
		String now = Instant.now().minusSeconds(600).toString();
		CDRTestServer.observation("H-330", "55423-8", "6500", now);
		CDRTestServer.observation("H-330", "8867-4", "72", now);
		CDRTestServer.observation("H-331", "55423-8", "12000", now);
		CDRTestServer.observation("H-331", "8867-4", "88", now);
		portal.cfg.replace("http://localhost:8081/SpiritCDR/REST", CDRTestServer.base()).deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/**
	 * The dashboard of the patient once its step count tile shows the steps: its heart rate tile's text (once it shows a
	 * rate where the patient has steps).
	 */
	private static String heartRate(String family, String given, String steps) throws Exception {
		portal.openWith(family, given);
		HealthPortalTestPages.openModule(portal.browser, "ModuleFitnessDashboard");
		String count = "(document.querySelector('main').innerText.match(/(\\S+)\\s*steps taken/) || [])[1] || ''";
		assertEquals(steps, portal.browser.await(count, steps), HealthPortalTestPages.errors(portal.browser));
		String rate = "((document.querySelector('main').innerText.match(/Heart Rate[\\s\\S]*?(High:[^(\\n]*)/) || [])[1] || '').replace(/\\u00a0/g, ' ').trim()";
		return steps.equals("n/A") ? portal.browser.eval(rate) : portal.browser.await("(" + rate + ").indexOf('bpm') > 0 ? " + rate + " : ''", null);
	}

	@Test
	void theDashboardShowsEachPatientsStepsAndHeartRateAndOpensADetail() throws Exception {
		assertEquals("High:88.0 bpm  Avg:88.0 bpm  Low:88.0 bpm", heartRate("Falk", "Fabian", "12.000"));
		assertEquals("High:n/a  Avg:n/a  Low:n/a", heartRate("Frei", "Fanny", "n/A"));
		assertEquals("High:72.0 bpm  Avg:72.0 bpm  Low:72.0 bpm", heartRate("Fink", "Frieda", "6.500"));

		portal.browser.eval("Array.from(document.querySelectorAll('a, button')).filter(function(b) { return b.offsetParent && b.textContent.trim().toUpperCase() == 'MORE'; })[0].click(); ''");
		assertEquals("#ModuleFitnessDetails", portal.browser.await("location.hash", "#ModuleFitnessDetails"), HealthPortalTestPages.errors(portal.browser));
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
