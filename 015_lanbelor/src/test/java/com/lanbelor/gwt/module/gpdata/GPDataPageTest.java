package com.lanbelor.gwt.module.gpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 015's GP data screens in the page tests' health portal: the GP data screen opens for a selected patient only (else
 * its message); for the selected patient a section screen frames the GP data viewer of its configuration (the web app's
 * viewer stand-in) with the patient's NHS and ODS ids and data; a patient without an NHS id gets the screen's message and
 * no viewer.
 */
class GPDataPageTest {

	private static Portal portal;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start().patient(new String[] { "H-310^1.2.3.4.1", "N-310^1.2.3.4.3" }, "Gruber", "Gerda", "F", "19600101")
				.patient(new String[] { "H-311^1.2.3.4.1" }, "Gruber", "Georg", "M", "19610202");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** Asked for with no patient selected, the GP data screen refuses to open with its message; for a selected patient it opens. */
	@Test
	void theScreenOpensOnlyForASelectedPatient() throws Exception {
		// its section choice, at its default section
		portal.openModuleForPatientOnly("ModuleGPData", "Gruber", "Gerda", "(document.querySelector('main .select2-selection__rendered') || {}).title == 'Summary'");
	}

	@Test
	void aSectionShowsTheViewerOfThePatient() throws Exception {
		portal.openWith("Gruber", "Gerda");

		HealthPortalTestPages.openModule(portal.browser, "ModuleGPDataMedication");

		String viewer = HealthPortalTestPages.viewerFrame(portal.browser);
		assertTrue(viewer.startsWith("gpdata/medication"), viewer);
		assertTrue(viewer.contains("nhsId\tN-310") && viewer.contains("odsId\tH-310") && viewer.contains("family\tGruber")
				&& viewer.contains("dob\t19600101"), viewer);
	}

	/** A section screen posts the user's identity assertion to its viewer: the viewer has it, the frame's address does not. */
	@Test
	void aSectionPostsTheAssertionToTheViewer() throws Exception {
		portal.openWith("Gruber", "Gerda");
		for (String section : new String[] { "Referrals", "ClinicalItems", "Summary", "Allergies", "AdministrativeItems", "Encounters", "Immunisations",
				"Medication", "Observations", "Problems" }) {
			HealthPortalTestPages.openModule(portal.browser, "ModuleGPData" + section);

			String address = HealthPortalTestPages.viewerAddress(portal.browser, "gpdata/" + section.toLowerCase());
			assertTrue(address.contains("nhsId=N-310"), address);
			assertFalse(address.contains("saml="), "the assertion in the frame's address");
			String viewer = HealthPortalTestPages.viewerFrame(portal.browser);
			assertTrue(viewer.contains("\nsaml\t("), viewer);
		}
	}

	@Test
	void aPatientWithoutNhsIdGetsNoViewer() throws Exception {
		portal.openWith("Gruber", "Georg");

		HealthPortalTestPages.openModule(portal.browser, "ModuleGPDataSummary");

		assertEquals("shown", portal.browser.await("document.body.innerText.indexOf('contains no NHS ID') >= 0 ? 'shown' : ''", "shown"));
		assertEquals("", portal.browser.eval("Array.from(document.querySelectorAll('iframe')).filter(function(f) { return f.contentDocument && f.contentDocument.location.pathname.indexOf('/viewerstandin/') >= 0; })"
				+ ".length ? 'viewer' : ''"));
	}
}
