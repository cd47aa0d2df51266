package com.lanbelor.gwt.module.modules.fitnessdashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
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
			byte[] b = "{\"resourceType\":\"Bundle\",\"total\":0}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		cdr.start();
		portal.cfg.replace("http://localhost:8081/SpiritCDR/REST/Observation", "http://localhost:" + cdr.getAddress().getPort() + "/SpiritCDR/REST/Observation")
				.deploy();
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
}
