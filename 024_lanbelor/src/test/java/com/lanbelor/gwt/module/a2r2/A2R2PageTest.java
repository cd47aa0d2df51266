package com.lanbelor.gwt.module.a2r2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.a2r2.standin.A2R2ServerStandIn;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.sts.standin.STSStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 024's audit list ("who accessed the record") in the page tests' health portal (its modules past the licence check):
 * the list asks 083's plug-in for the audit events of the patient that the user's assertion names (its "XSPA Patient
 * ID"; the JWT log-in's assertion names none), so the doctor logs in with the STS's assertion for the patient and
 * selects that patient; the A2R2 stand-in's two records of the patient (of its three) are listed, a source named through
 * the HPD directory.
 */
class A2R2PageTest {

	private static HealthPortalTestPages.Portal portal;

	@BeforeAll
	static void start() throws Exception {
		// the stand-ins configured before the portal's log-in, whose session's plug-ins read their addresses then
		StsKeyStore.ensure();
		EhrBaseTestCfg cfg = new EhrBaseTestCfg();
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		A2R2ServerStandIn a2r2 = new A2R2ServerStandIn(0, null);
		cfg.standIn(a2r2, "http://localhost:8081/A2R2Server/A2R2Service/queryAudit", a2r2.url());
		HealthPortalTestPages.hpdDirectory(cfg);
		portal = HealthPortalTestPages.Portal.start(cfg);
		portal.patient(new String[] { "H-500^1.2.3.4.1", "1234010380^1.2.40.0.10.1.4.3.1" }, "Gruber", "Greta", "F", "19800310");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** The rows of the audit list (their text, one line each), once it shows some. */
	private static String rows() throws Exception {
		return portal.browser.await("Array.from(document.querySelectorAll('main tr.data-row')).filter(r => r.offsetParent && r.innerText.trim())"
				+ ".map(r => r.innerText.replace(/\\s+/g, ' ').trim()).join('\\n')", null);
	}

	@Test
	void theAuditEventsOfThePatientOfTheUsersAssertionAreListed() throws Exception {
		HealthPortalTestPages.logIn(portal.browser, WebAppTestServer.licensedHealthPortal(), WebAppTestServer.LICENSED_HEALTH_PORTAL.resolve("spirit").toFile(),
				HealthPortalTestPages.stsAssertion("JaneDoe", "jane-secret", "Doctor", "1234010380^^^&1.2.40.0.10.1.4.3.1&ISO"));
		portal.openWith("Gruber", "Greta");
		HealthPortalTestPages.openModule(portal.browser, "ModuleA2R2");

		String rows = rows();
		assertEquals(2, rows.split("\n").length, rows + HealthPortalTestPages.errors(portal.browser));
		assertTrue(rows.contains("Klinikum Nord") && rows.contains("dr.huber"), rows);
		assertEquals("[]", portal.browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
