package com.lanbelor.gwt.ehr.portal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's screens behind the licence check, in headless Chromium: the test-only module EhrPortalLicensed (the
 * portal whose authorization grants every right and licensed profile, EllaLinApp.compileLicensedPortal) opened from its
 * host page with the portal's module base, so that it calls the portal's services; the shipped portal and every start
 * keep refusing (EllaLinPageTest).
 */
class EllaLinLicensedPageTest {

	private static final String BODY = "document.body.innerText";

	private static EllaLinApp app;
	private static HeadlessChromium cdp;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(EllaLinApp.gwtOutput() != null, "the portal is not GWT-compiled (profile gwt)");
		EllaLinApp.compileLicensedPortal();
		app = new EllaLinApp();
	}

	@AfterAll
	static void stop() throws Exception {
		if (cdp != null) cdp.close();
		if (app != null) app.close();
	}

	@Test
	void theScreensBehindTheLicenceAreOfferedAndTheXdmImportOpens() throws Exception {
		cdp = new HeadlessChromium();
		cdp.call("Page.navigate", "{\"url\":\"" + app.url("/EllaLin/EllaLinLicensed.html") + "\"}");
		EllaLinApp.typeLogIn(cdp, "JaneDoe", "jane-secret", "Doctor");
		// the entries of the licensed profiles: consent (BPPC), the CDA form filler (RFD), the XDM import
		String text = "document.body.textContent";
		String doctor = cdp.await(text + ".includes('Role: Doctor') && " + text + ".includes('XDM import') ? " + text + " : ''", null);
		assertTrue(doctor.contains("Patient consent") && doctor.contains("CDA document"), doctor + cdp.eval("location.href + ' ' + " + text));

		cdp.eval("Array.from(document.querySelectorAll('*')).filter(e => e.childElementCount == 0 && e.textContent == 'XDM import')[0].click(); ''");
		assertEquals("yes", cdp.await("document.querySelector('input[type=file]') ? 'yes' : ''", "yes"), cdp.eval(BODY));
	}
}
