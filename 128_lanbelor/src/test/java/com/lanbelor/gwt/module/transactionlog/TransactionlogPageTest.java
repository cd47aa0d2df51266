package com.lanbelor.gwt.module.transactionlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.translog.query.standin.STLQueryServerStandIn;

import java.io.StringReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 128's transaction-log screens in the page tests' health portal (its modules past the licence check), after the web
 * app's JWT log-in: the overview opens with its default filter preset (its filter panels) and the index segments of
 * 052's plug-in (the STL query service stand-in holding the two logs of TransactionlogOverviewPresenterTest); its query
 * lists both logs (one of them without buffers), with an id in its filter the one log, whose row opens the log's detail.
 */
class TransactionlogPageTest {

	private static EhrBaseTestCfg cfg;
	private static String page;

	@BeforeAll
	static void start() throws Exception {
		page = HealthPortalTestPages.licensedPage();
		assumeTrue(page != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		cfg = new EhrBaseTestCfg();
		STLQueryServerStandIn stl = new STLQueryServerStandIn(0, "test-store", 0, new StringReader(TransactionlogOverviewPresenterTest.STORE));
		cfg.standIn(stl::stop, "http://localhost:8181/STLSoapQuery", stl.url());
		cfg.deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		if (cfg != null) cfg.close();
	}

	/**
	 * Runs the overview's query with the id in the filter (none: empty); the actions of the rows it lists, in their
	 * order, once they are the expected ones (or after the wait).
	 */
	private static String query(HeadlessChromium cdp, String id, String expected) throws Exception {
		cdp.eval("document.querySelectorAll('main textarea')[1].value = '" + id + "';"
				+ " Array.from(document.querySelectorAll('main button')).filter(b => b.textContent.trim() == 'Query').pop().click(); ''");
		return cdp.await("Array.from(document.querySelectorAll('main tbody tr')).filter(r => r.offsetParent && /Request|Issue/.test(r.innerText))"
				+ ".map(r => Array.from(r.cells).map(c => c.innerText.trim()).filter(t => /Request$|Issue$/.test(t))[0]).join('|')", expected);
	}

	@Test
	void theOverviewOpensWithItsDefaultPresetAndTheIndexSegments() throws Exception {
		try (HeadlessChromium cdp = HealthPortalTestPages.browser(page, "JaneDoe", "Jane Doe", "Doctor")) {
			HealthPortalTestPages.open(cdp, page);
			HealthPortalTestPages.openModule(cdp, "ModuleTransactionlogOverview");
			// the index's segment of the stand-in's logs (one a day), the filter panels of the default preset
			String segment = "Array.from(document.querySelectorAll('main *')).filter(e => e.children.length == 0 && e.textContent.trim() == '2025-01-01')[0]";
			assertEquals("segment", cdp.await(segment + " ? 'segment' : ''", "segment"), HealthPortalTestPages.errors(cdp));
			assertEquals(5, cdp.eval("document.querySelector('main').innerText").split("_X").length - 1, cdp.eval("document.querySelector('main').innerText"));

			// the query of the selected segment: both logs, newest first; with the id in the filter's text and id panel the one log
			assertEquals("RSTIssue|PIXQueryRequest", query(cdp, "", "RSTIssue|PIXQueryRequest"), HealthPortalTestPages.errors(cdp));
			assertEquals("PIXQueryRequest", query(cdp, "host1_0001", "PIXQueryRequest"), HealthPortalTestPages.errors(cdp));
			// its row opens the log's detail
			cdp.eval("Array.from(document.querySelectorAll('main tbody tr')).filter(r => r.offsetParent && r.innerText.includes('PIXQueryRequest'))[0].cells[3].click(); ''");
			assertEquals("#ModuleTransactionlogDetail", cdp.await("location.hash", "#ModuleTransactionlogDetail"), HealthPortalTestPages.errors(cdp));
			String header = "STL:SpiritPIXManager/APP/PIX/PIXQueryRequest [11.ms]";
			assertEquals("detail", cdp.await("document.querySelector('main').innerText.includes('" + header + "') ? 'detail' : ''", "detail"),
					HealthPortalTestPages.errors(cdp));

			assertEquals("[]", cdp.eval("JSON.stringify(window.pageErrors)"));
		}
	}
}
