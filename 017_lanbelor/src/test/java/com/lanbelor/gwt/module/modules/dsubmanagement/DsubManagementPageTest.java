/*
 * Checks the DSUB management module in headless Chromium. The health portal is deployed against a
 * registry and a broker that the test starts, and two subscriptions are then posted straight to
 * the broker. The test waits for both rows to appear in the subscription table and reads the
 * subscription count in the overview. It then clicks Show on the X2 row, checks that the ad-hoc
 * query shown is X2's and not X1's, and ends with no recorded page errors.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.dsub.standin.DsubBrokerStandIn;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.lanbelor.healthportal.HealthPortalTestPages.Portal;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 017's DSUB management in the page tests' health portal for a doctor (JaneDoe), through its plug-in on the DSUB broker
 * stand-in: the overview counts the broker's two subscriptions, the subscription list shows them, and a row's ad-hoc
 * query button opens the subscription's query.
 */
class DsubManagementPageTest {

	/**
	 * Set once for the class. stop closes the portal only if start got far enough to assign it.
	 */
	private static Portal portal;
	private static DsubBrokerStandIn broker;

	@BeforeAll
	static void start() throws Exception {
		portal = Portal.start();
		XdsRegistryStandIn registry = new XdsRegistryStandIn(0);
		broker = new DsubBrokerStandIn(0, registry.url());
		// Both services are mapped into portal.cfg before deploy, so the deployed application uses
		// their URLs.
		portal.cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		portal.cfg.standIn(broker, "http://localhost:8157/dsub", broker.url());
		portal.cfg.deploy();
		// The subscriptions are made after deploy and before the test runs, so the page finds both
		// of them on its first load.
		subscribe("X1");
		subscribe("X2");
	}

	@AfterAll
	static void stop() throws Exception {
		if (portal != null) portal.close();
	}

	/** A subscription at the broker of the patient's documents (its id of the XDS domain 1.2.3.4.2). */
	private static void subscribe(String patient) throws Exception {
		// The patient id is placed into XML and then into a JSON string. It must therefore contain
		// no quote, backslash or XML special character, which holds for X1 and X2.
		String query = "<rim:AdhocQuery xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' id='urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d'>"
				+ "<rim:Slot name='$XDSDocumentEntryPatientId'><rim:ValueList><rim:Value>'" + patient + "^^^&amp;1.2.3.4.2&amp;ISO'</rim:Value></rim:ValueList></rim:Slot></rim:AdhocQuery>";
		// The consumer URL ends in notify/ plus the patient id. The browser scripts below use that
		// suffix to find each row.
		String json = "{\"consumer\":\"http://localhost:1/notify/" + patient + "\",\"topic\":\"ihe:FullDocumentEntry\",\"adhocQuery\":\"" + query + "\"}";
		assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(broker.url() + "/subscribe"))
				.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	@Test
	void theBrokersSubscriptionsAreListedAndTheirQueryShown() throws Exception {
		HeadlessChromium browser = portal.browser;
		HealthPortalTestPages.open(browser, portal.page);
		HealthPortalTestPages.openModule(browser, "ModuleDsubManagement");
		// Gathers the visible table rows that mention a consumer ending in notify/X, with
		// whitespace collapsed. It returns them only once exactly two exist; until then an empty
		// string means the table is not yet filled.
		String rows = browser.await("(function() { var rows = Array.from(document.querySelectorAll('tr')).filter(function(r) { return r.offsetParent"
				+ " && r.querySelector('td') && r.innerText.indexOf('notify/X') >= 0; }).map(function(r) { return r.innerText.replace(/\\s+/g, ' ').trim(); });"
				+ " return rows.length == 2 ? rows.sort().join('\\n') : ''; })()", null);
		assertTrue(rows.contains("X1^^^&1.2.3.4.2&ISO") && rows.contains("X2^^^&1.2.3.4.2&ISO"), rows + " " + HealthPortalTestPages.errors(browser));
		// the overview's count beside its subscriptions button
		assertEquals("2", browser.await("(function() { var r = Array.from(document.querySelectorAll('tr')).filter(function(r) { var b = r.querySelector('button');"
				+ " return r.offsetParent && b && b.textContent.trim() == 'Subscriptions'; })[0]; return r ? r.innerText.replace('Subscriptions', '').trim() : ''; })()", "2"));

		// the second subscription's ad-hoc query
		browser.eval("Array.from(Array.from(document.querySelectorAll('tr')).filter(function(r) { return r.offsetParent && r.innerText.indexOf('notify/X2') >= 0; })[0]"
				+ ".querySelectorAll('button')).filter(function(b) { return b.textContent.trim() == 'Show'; })[0].click(); ''");
		// Looks only at the text after the last 'Adhoc Query' heading, so an earlier label cannot
		// satisfy the check. It returns empty until the query's parameter name appears.
		String query = browser.await("(function() { var t = document.body.innerText; t = t.substring(t.lastIndexOf('Adhoc Query'));"
				+ " return t.indexOf('$XDSDocumentEntryPatientId') >= 0 ? t : ''; })()", null);
		// The query is shown escaped, with &amp;. It must not contain X1's id, which shows that
		// the clicked row's own query was loaded.
		assertTrue(query.contains("'X2^^^&amp;1.2.3.4.2&amp;ISO'") && !query.contains("X1^^^"), query);
		// JSON.stringify gives exactly [] only when window.pageErrors is an empty array.
		assertEquals("[]", browser.eval("JSON.stringify(window.pageErrors)"));
	}
}
