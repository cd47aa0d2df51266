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
 * 052's plug-in (the STL query service stand-in holding the two logs of TransactionlogOverviewPresenterTest).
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

	@Test
	void theOverviewOpensWithItsDefaultPresetAndTheIndexSegments() throws Exception {
		try (HeadlessChromium cdp = HealthPortalTestPages.browser(page, "JaneDoe", "Jane Doe", "Doctor")) {
			HealthPortalTestPages.open(cdp, page);
			HealthPortalTestPages.openModule(cdp, "ModuleTransactionlogOverview");
			// the index's segment of the stand-in's logs (one a day), the filter panels of the default preset
			String segment = "Array.from(document.querySelectorAll('main *')).filter(e => e.children.length == 0 && e.textContent.trim() == '2025-01-01')[0]";
			assertEquals("segment", cdp.await(segment + " ? 'segment' : ''", "segment"), HealthPortalTestPages.errors(cdp));
			assertEquals(5, cdp.eval("document.querySelector('main').innerText").split("_X").length - 1, cdp.eval("document.querySelector('main').innerText"));

			assertEquals("[]", cdp.eval("JSON.stringify(window.pageErrors)"));
		}
	}
}
