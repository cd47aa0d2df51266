package com.lanbelor.gwt.module.modules.fitnessdashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 058's fitness dashboard and details in the page tests' health portal: for the selected patient the dashboard asks
 * 032's fitness plug-in, which queries the clinical data repository of cs/EhrBase.xml (here an endpoint of the test on
 * a free port) with the patient's id of the configured domain; a tile's details open with its measure.
 */
class FitnessPageTest {

	private static Portal portal;
	private static HttpServer cdr;
	private static final List<String> queries = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-330^1.2.3.4.1" }, "Fink", "Frieda", "F", "19950909");
		cdr = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cdr.createContext("/SpiritCDR/REST/Observation", ex -> {
			queries.add(ex.getRequestURI().getQuery());
			byte[] b = "{\"resourceType\":\"Bundle\",\"total\":0,\"entry\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		cdr.start();
		portal.cfg.replace("http://localhost:8081/SpiritCDR/REST/Observation", "http://localhost:" + cdr.getAddress().getPort() + "/SpiritCDR/REST/Observation")
				.deploy();
	}

	/** Each test waits for the queries of its own dashboard. */
	@BeforeEach
	void forgetQueries() {
		queries.clear();
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
		if (cdr != null) cdr.stop(0);
	}

	@Test
	void theDashboardQueriesThePatientsDataAndOpensADetail() throws Exception {
		portal.openWith("Fink", "Frieda");

		HealthPortalTestPages.openModule(portal.browser, "ModuleFitnessDashboard");

		for (int i = 0; i < 100 && queries.isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(!queries.isEmpty() && queries.stream().allMatch(q -> q.contains("patient=H-330") && q.contains("code=") && !q.contains("code=null")), queries.toString());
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
		HealthPortalTestPages.openModule(portal.browser, "ModuleFitnessDashboard");
		portal.browser.await("(function() { var m = Array.from(document.querySelectorAll('button')).filter(function(b) { return b.offsetParent"
				+ " && b.textContent.trim().toUpperCase() == 'MORE'; })[0]; if (!m) return ''; m.click(); return 'clicked'; })()", "clicked");
		assertEquals("#ModuleFitnessDetails", portal.browser.await("location.hash", "#ModuleFitnessDetails"), HealthPortalTestPages.errors(portal.browser));
		// the line chart's text once it is not loading, and its lines: the heart rate's average, minimum and maximum
		String chart = "(function(s) { return s.querySelector('rect[fill-opacity=\"0.5\"]') ? '' : s.textContent; })(document.querySelector('main svg'))";
		String lines = "document.querySelector('main svg').querySelectorAll('polyline').length + ''";
		assertEquals("Heart Rate", portal.browser.await("(" + chart + ").indexOf('Heart Rate') >= 0 ? 'Heart Rate' : ''", "Heart Rate"));
		assertEquals("3", portal.browser.await(lines, "3"));

		portal.browser.eval("$('main select.select2-hidden-accessible').val(['STEPCOUNT', 'HEARTRATE']).trigger('change'); ''");
		LocalDate from = LocalDate.now().minusMonths(2);
		HealthPortalTestPages.date(portal.browser, 0, from.getYear(), from.getMonthValue(), from.getDayOfMonth());
		HealthPortalTestPages.click(portal.browser, "Filter");
		assertEquals("Step Count", portal.browser.await("(function(c) { return c.indexOf('Step Count') >= 0 && c.indexOf('Heart Rate') < 0 ? 'Step Count' : ''; })("
				+ chart + ")", "Step Count"), portal.browser.eval(chart));
		// the step count's line and the heart rate's three
		assertEquals("4", portal.browser.await(lines, "4"));
		// the range passed the filter's checks (no toast), nothing failed
		assertEquals("", portal.browser.eval("Array.from(document.querySelectorAll('#toast-container')).map(function(t) { return t.innerText; }).join('')"));
		String frame = "document.getElementById('spirit').contentWindow";
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors.concat(" + frame + ".pageErrors, " + frame + ".consoleLines.filter(function(l) {"
				+ " return l.indexOf('An unexcpected error') >= 0; })))"));
	}
}
