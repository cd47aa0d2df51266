package com.lanbelor.gwt.module.eventdata;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 087's event data screen in the page tests' health portal: for the selected patient it frames the event data viewer
 * of its configuration (the web app's viewer stand-in) with the patient's id, the user and role, and posts it the user's
 * identity assertion.
 */
class EventDataPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-320^1.2.3.4.1" }, "Egger", "Eva", "F", "19700707");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	@Test
	void theViewerShowsTheEventsOfThePatient() throws Exception {
		portal.openWith("Egger", "Eva");

		HealthPortalTestPages.openModule(portal.browser, "ModuleEventData");

		// the user's identity assertion is posted to the viewer, out of the frame's address
		String address = HealthPortalTestPages.viewerAddress(portal.browser, "eventdata");
		assertTrue(address.contains("pid=H-320"), address);
		assertFalse(address.contains("saml="), "the assertion in the frame's address");
		String viewer = HealthPortalTestPages.viewerFrame(portal.browser);
		assertTrue(viewer.startsWith("eventdata"), viewer);
		assertTrue(viewer.contains("viewer\tspirit") && viewer.contains("H-320") && viewer.contains("user\tJaneDoe") && viewer.contains("role\tDoctor")
				&& viewer.contains("\nsaml\t("), viewer);
	}
}
