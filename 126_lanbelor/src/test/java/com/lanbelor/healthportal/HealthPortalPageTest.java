package com.lanbelor.healthportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.gwt.HeadlessChromium;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The health portal in headless Chromium (see HealthPortalTestPages), served with the real web.xml after the web app's
 * own log-in (095's JWT log-in, user JaneDoe, role Doctor). The portal holds no licence, so the module manager's
 * licence check keeps every module out.
 */
class HealthPortalPageTest {

	private static HeadlessChromium browser;
	private static String page;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(HealthPortalTestPages.compiled(), "the portal is not GWT-compiled (profile gwt)");
		page = HealthPortalTestPages.page();
		browser = HealthPortalTestPages.browser("JaneDoe", "Jane Doe", "Doctor");
	}

	@AfterAll
	static void stop() throws Exception {
		if (browser != null)
			browser.close();
	}

	/** Loads the portal afresh and waits for its shell. */
	private static void open() throws Exception {
		browser.call("Page.navigate", "{\"url\":\"about:blank\"}");
		browser.await("location.href", "about:blank");
		browser.call("Page.navigate", "{\"url\":\"" + page + "\"}");
		String shell = browser.await("document.body.innerText.includes('powered by Spirit') ? 'shell' : (document.querySelector('#testErrors') ? 'error' : '')", null);
		assertEquals("shell", shell, errors());
	}

	private static String errors() throws Exception {
		return " " + browser.eval("Array.from(document.querySelectorAll('#testErrors')).map(function(e) { return e.textContent; }).join(' | ')")
				+ " " + browser.eval("JSON.stringify(window.pageErrors)");
	}

	@Test
	void withoutLicencesTheShellHostsNoModule() throws Exception {
		open();
		Thread.sleep(2000);
		assertEquals("", browser.eval("Array.from(document.querySelectorAll('[data-module]')).length == 0 ? '' : 'modules'"), "no module passes the licence check");
		assertTrue(browser.eval("document.body.innerText").contains("No patient selected"), browser.eval("document.body.innerText"));
		assertEquals("", browser.eval("document.querySelector('#testErrors') ? 'error' : ''"), errors());
	}

	/**
	 * The user menu's language chooser offers the languages whose texts the portal ships (its
	 * SpiritHealthPortalLanguage.xml): English only, no Deutsch.
	 */
	@Test
	void theLanguageChooserOffersOnlyEnglish() throws Exception {
		open();
		String languages = "(function() { var a = Array.from(document.querySelectorAll('a[data-activates]')).filter(function(a) { return a.textContent.trim().endsWith('Language'); })[0];"
				+ " return a ? Array.from(document.getElementById(a.getAttribute('data-activates')).querySelectorAll('a')).map(function(l) { return l.textContent.trim(); }).join('|') : ''; })()";
		assertEquals("English", browser.await(languages, null), errors());
	}
}
