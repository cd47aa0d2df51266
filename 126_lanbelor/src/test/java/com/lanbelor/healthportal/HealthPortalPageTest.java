package com.lanbelor.healthportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.healthportal.application.HealthPortalClientConfigTest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The health portal in headless Chromium (the portal of HealthPortalLicensed, see HealthPortalTestPages), served with
 * the real web.xml after the web app's own log-in (095's JWT log-in, user JaneDoe, role Doctor). Without the test's
 * licences the module manager's licence check keeps every module out; with them (licensed=all) each screen group opens
 * from the side navigation.
 */
class HealthPortalPageTest {

	private static HeadlessChromium browser;
	private static String page;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(new File("/usr/bin/chromium").canExecute(), "no Chromium");
		assumeTrue(HealthPortalTestPages.compiled(), "the test portal is not GWT-compiled (profile gwt)");
		page = HealthPortalTestPages.page();
		browser = HealthPortalTestPages.browser("JaneDoe", "Jane Doe", "Doctor");
	}

	@AfterAll
	static void stop() throws Exception {
		if (browser != null)
			browser.close();
	}

	/** Loads the portal afresh (with the test's licences or without) and waits for its shell. */
	private static void open(boolean licensed) throws Exception {
		browser.call("Page.navigate", "{\"url\":\"about:blank\"}");
		browser.await("location.href", "about:blank");
		browser.call("Page.navigate", "{\"url\":\"" + page + (licensed ? "?licensed=all" : "") + "\"}");
		String shell = browser.await("document.body.innerText.includes('powered by Spirit') ? 'shell' : (document.querySelector('#testErrors') ? 'error' : '')", null);
		assertEquals("shell", shell, errors());
		if (licensed)
			browser.await("document.querySelector('[data-module]') ? 'y' : ''", "y");
	}

	/** Opens the module from the side navigation and waits until its screen shows the text. */
	private static String openModule(String moduleId, String text) throws Exception {
		browser.eval("document.querySelector('[data-module=\"" + moduleId + "\"]').click(); ''");
		String main = browser.await("(function() { var m = document.querySelector('main').innerText; return m.includes(" + js(text) + ") ? m : ''; })()", null);
		assertTrue(main.contains(text), moduleId + " shows " + browser.eval("document.querySelector('main').innerText") + errors());
		assertEquals("#" + moduleId, browser.eval("location.hash"));
		return main;
	}

	private static String js(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static String errors() throws Exception {
		return " " + browser.eval("Array.from(document.querySelectorAll('#testErrors')).map(function(e) { return e.textContent; }).join(' | ')")
				+ " " + browser.eval("JSON.stringify(window.pageErrors)");
	}

	private static List<String> navigation() throws Exception {
		return Arrays.asList(browser.eval("Array.from(document.querySelectorAll('[data-module]')).map(function(e) { return e.getAttribute('data-module'); }).join(',')").split(","));
	}

	@Test
	void withoutLicencesTheShellHostsNoModule() throws Exception {
		open(false);
		Thread.sleep(2000);
		assertEquals("", browser.eval("Array.from(document.querySelectorAll('[data-module]')).length == 0 ? '' : 'modules'"), "no module passes the licence check");
		assertTrue(browser.eval("document.body.innerText").contains("No patient selected"), browser.eval("document.body.innerText"));
		assertEquals("", browser.eval("document.querySelector('#testErrors') ? 'error' : ''"), errors());
	}

	@Test
	void theShellListsTheHostedModulesAndOpensTheStartPage() throws Exception {
		open(true);
		List<String> navigation = navigation();
		// every hosted module but the document viewer, which opens with a document of the document search
		for (ModuleResource module : HealthPortalClientConfigTest.HOSTED)
			if (module != ModuleResource.MODULE_DOCUMENT_VIEWER)
				assertTrue(navigation.contains(module.getName()), module.getName() + " in " + navigation);
		// patient search opens first, the start page lists the modules with their descriptions
		assertEquals("#ModulePatientSearch", browser.await("location.hash", "#ModulePatientSearch"));
		String start = openModule(ModuleResource.MODULE_START_PAGE.getName(), "Description of PatientSearch");
		assertTrue(start.contains("Description of ConsentManagement"), start);
	}

	@Test
	void onboardingScreensShowTheirFormsAndCheckTheMandatoryFields() throws Exception {
		open(true);
		String onboarding = openModule(ModuleResource.MODULE_ONBOARDING.getName(), "Patient onboarding");
		assertTrue(onboarding.contains("Given name *") && onboarding.contains("Insurance number *"), onboarding);
		// confirming the identity of an empty form: the form's own check of its mandatory fields
		browser.eval("Array.from(document.querySelectorAll('main button')).filter(function(b) { return b.innerText.trim().toUpperCase() == 'CONFIRM IDENTITY'; })[0].click(); ''");
		String checked = browser.await("(function() { var m = document.querySelector('main').innerText; return m.includes('mandatory') ? m : ''; })()", null);
		assertTrue(checked.contains("mandatory"), browser.eval("document.querySelector('main').innerText"));

		String smart = openModule(ModuleResource.MODULE_SMART_ONBOARDING.getName(), "Smart onboarding");
		assertTrue(smart.contains("Family name *"), smart);
	}
}
