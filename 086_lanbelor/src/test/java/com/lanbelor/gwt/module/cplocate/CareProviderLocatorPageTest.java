package com.lanbelor.gwt.module.cplocate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 086's care provider locator in the page tests' health portal: its map widget runs on the Maps API stand-in the host
 * page loads (without it the screen is not created).
 */
class CareProviderLocatorPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start();
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	@Test
	void theMapRunsOnTheMapsApiStandIn() throws Exception {
		HealthPortalTestPages.open(portal.browser, portal.page);
		HealthPortalTestPages.openModule(portal.browser, "ModuleCareProviderLocate");

		String map = portal.browser.await("(function() { var m = Array.from(document.querySelectorAll('[data-maps-standin]')).filter(function(e) {"
				+ " return e.offsetParent; })[0]; return m ? m.innerText : ''; })()", null);
		assertTrue(map.startsWith("centre"), map + HealthPortalTestPages.errors(portal.browser));
	}
}
