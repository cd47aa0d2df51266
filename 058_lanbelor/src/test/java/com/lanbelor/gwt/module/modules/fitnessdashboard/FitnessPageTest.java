package com.lanbelor.gwt.module.modules.fitnessdashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.cdr.CDRTestServer;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import java.time.Instant;
import java.time.LocalDate;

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

	/** The points of the details' line chart's lines (their counts, sorted). */
	private static final String LINES = "Array.from(document.querySelector('main svg').querySelectorAll('polyline')).map(function(l) {"
			+ " return (l.getAttribute('points').match(/,/g) || []).length; }).sort().join()";

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-330^1.2.3.4.1" }, "Fink", "Frieda", "F", "19950909")
				.patient(new String[] { "H-331^1.2.3.4.1" }, "Falk", "Fabian", "M", "19900101")
				.patient(new String[] { "H-332^1.2.3.4.1" }, "Frei", "Fanny", "F", "19850505")
				.patient(new String[] { "H-333^1.2.3.4.1" }, "Fuchs", "Franz", "M", "19800303")
				.patient(new String[] { "H-334^1.2.3.4.1" }, "Frank", "Felix", "M", "19750707");
		// the step count (LOINC 55423-8) and heart rate (8867-4) of the client configuration's FitnessObservationCodes
		String now = Instant.now().minusSeconds(600).toString();
		CDRTestServer.observation("H-330", "55423-8", "6500", now);
		CDRTestServer.observation("H-330", "8867-4", "72", now);
		// H-330's heart rate skips a day twice (the CDR's day intervals without readings)
		CDRTestServer.observation("H-330", "8867-4", "60", Instant.now().minusSeconds(600 + 2 * 86400).toString());
		CDRTestServer.observation("H-330", "8867-4", "90", Instant.now().minusSeconds(600 + 4 * 86400).toString());
		CDRTestServer.observation("H-331", "55423-8", "12000", now);
		CDRTestServer.observation("H-331", "8867-4", "88", now);
		// H-333's systolic (8480-6) and diastolic (8462-4) blood pressure in three hours, the diastolic missing in the second
		for (int hour = 0; hour < 3; hour++) {
			String at = Instant.now().minusSeconds(600 + (2 - hour) * 3600).toString();
			CDRTestServer.observation("H-333", "8480-6", new String[] { "120", "130", "150" }[hour], at);
			if (hour != 1) CDRTestServer.observation("H-333", "8462-4", hour == 0 ? "80" : "95", at);
		}
		// H-334's blood pressure on three days, the diastolic missing on the second
		for (int day = 0; day < 3; day++) {
			String at = Instant.now().minusSeconds(600 + (2 - day) * 86400).toString();
			CDRTestServer.observation("H-334", "8480-6", new String[] { "120", "150", "125" }[day], at);
			if (day != 1) CDRTestServer.observation("H-334", "8462-4", day == 0 ? "80" : "85", at);
		}
		portal.cfg.replace("http://localhost:8081/SpiritCDR/REST", CDRTestServer.base()).deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** Asked for with no patient selected, the dashboard refuses to open with its message; for a selected patient it opens. */
	@Test
	void theDashboardOpensOnlyForASelectedPatient() throws Exception {
		// its tiles
		portal.openModuleForPatientOnly("ModuleFitnessDashboard", "Fink", "Frieda", "document.querySelector('main').innerText.includes('steps taken')");
	}

	/**
	 * A quick chart's range chosen for one patient goes back to the month that its list then shows once another patient
	 * is selected: the heart rate tile's details open with the month's range (H-330's three days), not the day chosen before.
	 */
	@Test
	void theQuickChartsRangeGoesBackToTheMonthForTheNextPatient() throws Exception {
		portal.openWith("Fink", "Frieda");
		dashboard("6.500");
		portal.browser.eval("$(Array.from(document.querySelectorAll('main select')).filter(function(s) {"
				+ " return Array.from(s.options).some(function(o) { return o.text == 'Year'; }); })[0]).val('Day').trigger('change'); ''");
		HealthPortalTestPages.selectPatient(portal.browser, "Falk", "Fabian");
		dashboard("12.000");
		HealthPortalTestPages.selectPatient(portal.browser, "Fink", "Frieda");
		openDetails("6.500");
		assertEquals("3,3,3", portal.browser.await(LINES, "3,3,3"));
	}

	/**
	 * The dashboard of the patient once its step count tile shows the steps: its heart rate tile's text (once it shows a
	 * rate where the patient has steps).
	 */
	private static String heartRate(String family, String given, String steps) throws Exception {
		portal.openWith(family, given);
		dashboard(steps);
		String rate = "((document.querySelector('main').innerText.match(/Heart Rate[\\s\\S]*?(High:[^(\\n]*)/) || [])[1] || '').replace(/\\u00a0/g, ' ').trim()";
		return steps.equals("n/A") ? portal.browser.eval(rate) : portal.browser.await("(" + rate + ").indexOf('bpm') > 0 ? " + rate + " : ''", null);
	}

	@Test
	void theDashboardShowsEachPatientsStepsAndHeartRateAndOpensADetail() throws Exception {
		assertEquals("High:88.0 bpm  Avg:88.0 bpm  Low:88.0 bpm", heartRate("Falk", "Fabian", "12.000"));
		assertEquals("High:n/a  Avg:n/a  Low:n/a", heartRate("Frei", "Fanny", "n/A"));
		// the last day with readings (not the 90 and 60 of the days before, between days without)
		assertEquals("High:72.0 bpm  Avg:72.0 bpm  Low:72.0 bpm", heartRate("Fink", "Frieda", "6.500"));

		portal.browser.eval("Array.from(document.querySelectorAll('a, button')).filter(function(b) { return b.offsetParent && b.textContent.trim().toUpperCase() == 'MORE'; })[0].click(); ''");
		assertEquals("#ModuleFitnessDetails", portal.browser.await("location.hash", "#ModuleFitnessDetails"), HealthPortalTestPages.errors(portal.browser));
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/**
	 * The details opened from a tile's "More" show the tile's measure on the line chart's axis (its title, which the
	 * presenter sets on the chart's native axis); with two measures chosen and the range's start moved back, the filter
	 * draws the first on that axis: no error of the page, of its GWT frame or of the portal's uncaught exception log.
	 */
	@Test
	void theDetailsOpenFromATileAndDrawTheChosenMeasuresForTheChangedRange() throws Exception {
		portal.openWith("Fink", "Frieda");
		openDetails("6.500");
		// the line chart's text once it is not loading, and its lines' points: the heart rate's average, minimum and
		// maximum of each of the three days with readings (the days between without)
		String chart = "(function(s) { return s.querySelector('rect[fill-opacity=\"0.5\"]') ? '' : s.textContent; })(document.querySelector('main svg'))";
		assertEquals("Heart Rate", portal.browser.await("(" + chart + ").indexOf('Heart Rate') >= 0 ? 'Heart Rate' : ''", "Heart Rate"));
		assertEquals("3,3,3", portal.browser.await(LINES, "3,3,3"));

		portal.browser.eval("$('main select.select2-hidden-accessible').val(['STEPCOUNT', 'HEARTRATE']).trigger('change'); ''");
		LocalDate from = LocalDate.now().minusMonths(2);
		HealthPortalTestPages.date(portal.browser, 0, from.getYear(), from.getMonthValue(), from.getDayOfMonth());
		HealthPortalTestPages.click(portal.browser, "Filter");
		assertEquals("Step Count", portal.browser.await("(function(c) { return c.indexOf('Step Count') >= 0 && c.indexOf('Heart Rate') < 0 ? 'Step Count' : ''; })("
				+ chart + ")", "Step Count"), portal.browser.eval(chart));
		// the step count's line (one day) and the heart rate's three
		assertEquals("1,3,3,3", portal.browser.await(LINES, "1,3,3,3"));
		// the range passed the filter's checks (no toast), nothing failed
		assertEquals("", portal.browser.eval("Array.from(document.querySelectorAll('#toast-container')).map(function(t) { return t.innerText; }).join('')"));
		String frame = "document.getElementById('spirit').contentWindow";
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors.concat(" + frame + ".pageErrors, " + frame + ".consoleLines.filter(function(l) {"
				+ " return l.indexOf('An unexcpected error') >= 0; })))"));
	}

	/**
	 * Fitness details for two patients selected one after the other in one session (the portal not loaded again, the
	 * details module keeps its presenter): the details ask the CDR for the patient selected when they query.
	 */
	@Test
	void theDetailsShowThePatientSelectedAfterAnother() throws Exception {
		portal.openWith("Fink", "Frieda");
		openDetails("6.500");
		assertEquals("3,3,3", portal.browser.await(LINES, "3,3,3"));
		HealthPortalTestPages.selectPatient(portal.browser, "Falk", "Fabian");
		openDetails("12.000");
		// H-331's one heart rate, not H-330's three days
		assertEquals("1,1,1", portal.browser.await(LINES, "1,1,1"));
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors)"));
	}

	/** The blood pressure chart's tile shows the latest systolic reading with the diastolic reading of its own hour. */
	@Test
	void theBloodPressureTileShowsTheLatestReadingsOfOneHour() throws Exception {
		portal.openWith("Fuchs", "Franz");
		dashboard("n/A");
		String pair = "((document.querySelector('main').innerText.replace(/\\u00a0/g, ' ').match(/\\d+ mmHg\\/\\d+ mmHg/) || [])[0] || '')";
		assertEquals("150 mmHg/95 mmHg", portal.browser.await(pair, "150 mmHg/95 mmHg"));
	}

	/**
	 * The blood pressure tile's details draw each day's systolic reading with the diastolic reading of its own day: of
	 * H-334's days the one without a diastolic reading gives no range, the two normal ones show in the normal colour.
	 */
	@Test
	void theBloodPressureDetailsDrawTheReadingsOfOneDay() throws Exception {
		portal.openWith("Frank", "Felix");
		dashboard("n/A");
		portal.browser.await("(function(u) { if (!u) return ''; u.click(); return 'clicked'; })(document.querySelector('main .blood-pressure-header-unit'))", "clicked");
		assertEquals("#ModuleFitnessDetails", portal.browser.await("location.hash", "#ModuleFitnessDetails"), HealthPortalTestPages.errors(portal.browser));
		// the fill colours of the ranges of the shown chart (normal #1894AC, high #E17B39)
		String ranges = "Array.from(document.querySelectorAll('main svg')).filter(function(s) { return s.getBoundingClientRect().width > 0; }).map(function(s) {"
				+ " return Array.from(s.querySelectorAll('rect')).map(function(r) { return r.getAttribute('fill'); }).filter(function(f) {"
				+ " return f == '#1894AC' || f == '#E17B39'; }).join(); }).join('')";
		assertEquals("#1894AC,#1894AC", portal.browser.await(ranges, "#1894AC,#1894AC"), HealthPortalTestPages.errors(portal.browser));
	}

	/**
	 * Hovering a point of the heart rate chart, on the dashboard and in the details, for two patients: the tooltip that
	 * the chart's formatter makes (with the colour of each series' native series) shows the time, each series' bullet in
	 * its colour, its value and the unit; no error of the page or of its GWT frame.
	 */
	@Test
	void hoveringTheHeartRateChartShowsEachSeriesValueInItsColour() throws Exception {
		for (String[] patient : new String[][] { { "Fink", "Frieda", "6.500", "72" }, { "Falk", "Fabian", "12.000", "88" } }) {
			// the day's time, and each series' bullet in its colour (the series' colour) with its name, value and unit
			String tooltip = "TIME | rgb(144, 237, 125) Heart Rate (min): R bpm | rgb(231, 0, 0) Heart Rate (max): R bpm | rgb(247, 163, 92) Heart Rate (avg): R bpm";
			portal.openWith(patient[0], patient[1]);
			dashboard(patient[2]);
			assertEquals(tooltip.replace("R bpm", patient[3] + " bpm"), hoverHeartRate());
			openDetails(patient[2]);
			assertEquals(tooltip.replace("R bpm", patient[3] + "bpm"), hoverHeartRate());
			String frame = "document.getElementById('spirit').contentWindow";
			assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors.concat(" + frame + ".pageErrors, " + frame + ".consoleLines.filter(function(l) {"
					+ " return l.indexOf('An unexcpected error') >= 0; })))"));
		}
	}

	/**
	 * Moves the mouse onto the last point of the shown heart rate chart (of its average's line, once the minimum's and
	 * maximum's are drawn too): its tooltip's time (a day's, e.g. "Wed, Dec 16, 2026 - 00:00") as TIME, then each bullet's
	 * colour with the text after it, sorted (the series come in the order of their answers).
	 */
	private static String hoverHeartRate() throws Exception {
		String point = "Array.from(document.querySelectorAll('main circle[fill=\"#F7A35C\"]')).filter(function(c) { return c.getBoundingClientRect().width > 0"
				+ " && c.ownerSVGElement.querySelector('circle[fill=\"#90ED7D\"]') && c.ownerSVGElement.querySelector('circle[fill=\"#E70000\"]'); }).pop()";
		String[] at = portal.browser.await("(function(c) { if (!c) return ''; c.scrollIntoView({block: 'center'}); var r = c.getBoundingClientRect();"
				+ " return (r.left + r.width / 2) + ',' + (r.top + r.height / 2); })(" + point + ")", null).split(",");
		portal.browser.call("Input.dispatchMouseEvent", "{\"type\":\"mouseMoved\",\"x\":" + at[0] + ",\"y\":" + at[1] + "}");
		return portal.browser.await("(function(t) { if (!t || t.style.display != 'block') return ''; var c = t.querySelectorAll('span');"
				+ " var parts = t.innerText.replace(/\\s+/g, ' ').split('\u25CF'); return parts[0].trim() + ' | ' + parts.slice(1).map(function(p, i) {"
				+ " return c[i].style.color + ' ' + p.trim(); }).sort().join(' | '); })(" + point + ".ownerSVGElement.parentElement.querySelector('.highcharts-standin-tooltip'))", null)
				.replaceFirst("^[A-Z][a-z]{2}, [A-Z][a-z]{2} \\d{2}, \\d{4} - \\d{2}:\\d{2} \\|", "TIME |");
	}

	/** Opens the dashboard of the selected patient and waits until its step count tile shows the steps. */
	private static void dashboard(String steps) throws Exception {
		HealthPortalTestPages.openModule(portal.browser, "ModuleFitnessDashboard");
		String count = "(document.querySelector('main').innerText.match(/(\\S+)\\s*steps taken/) || [])[1] || ''";
		assertEquals(steps, portal.browser.await(count, steps), HealthPortalTestPages.errors(portal.browser));
	}

	/** The dashboard of the selected patient (once its step count tile shows the steps), then a tile's details. */
	private static void openDetails(String steps) throws Exception {
		dashboard(steps);
		portal.browser.await("(function() { var m = Array.from(document.querySelectorAll('button')).filter(function(b) { return b.offsetParent"
				+ " && b.textContent.trim().toUpperCase() == 'MORE'; })[0]; if (!m) return ''; m.click(); return 'clicked'; })()", "clicked");
		assertEquals("#ModuleFitnessDetails", portal.browser.await("location.hash", "#ModuleFitnessDetails"), HealthPortalTestPages.errors(portal.browser));
	}
}
