/*
 * Runs the portal's RPC services inside one portal app started for the whole class, and calls each
 * service as the compiled client does, through app.rpc. The class is skipped when the portal has
 * no GWT compilation. Each test makes its call either on a fresh client with no log-in or on a
 * client that first logged in through user(). The answers are GWT RPC payload strings. Tests check
 * their //OK (result) or //EX (exception) prefix and the literals they must or must not contain.
 * The configuration test changes the portal's static configuration and sets the switch back to
 * false in a finally block.
 */
package com.lanbelor.gwt.ehr.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.ehr.gui.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfigurationService;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.ContactLoaderService;
import com.lanbelor.gwt.ehr.gui.client.rpc.EFAPurposeCodeSuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.LicenseRequestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfigurationService;
import com.lanbelor.gwt.ehr.gui.client.rpc.VersionRequestService;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;

import java.net.http.HttpClient;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EHR portal's RPC services (002's server/*ServiceImpl and 001's version service) as web.xml maps them at the
 * portal's module base, called as the compiled portal calls them, in HTTP sessions logged in through the portal's
 * login service (the STS stand-in).
 */
class EllaLinServicesTest {

	/**
	 * Module base for almost every call; only the licence test also calls the configuration
	 * screen's module base.
	 */
	private static final String PORTAL = EllaLinApp.PORTAL;

	/**
	 * Shared by all tests, created once in start; it stays null when the assumption skips the
	 * class, which is why stop checks it.
	 */
	private static EllaLinApp app;

	@BeforeAll
	static void start() throws Exception {
		// A failed assumption marks the tests skipped, not failed: without the compiled module
		// there are no serialization policies, and RPC calls could not be decoded.
		assumeTrue(EllaLinApp.gwtOutput() != null, "the portal is not GWT-compiled (profile gwt): no serialization policies");
		app = new EllaLinApp();
	}

	@AfterAll
	static void stop() throws Exception {
		// Guard for the skipped case, where the constructor never ran.
		if (app != null) app.close();
	}

	/**
	 * Logs the user in with that role and hands back the client used for it, so later rpc calls on
	 * that client are made in the logged-in session.
	 */
	private static HttpClient user(String name, String password, String role) throws Exception {
		HttpClient client = WebAppTestServer.client();
		// The log-in must answer with a redirect (302); any other status fails the test before an
		// RPC call is made.
		assertEquals(302, app.logIn(client, PORTAL, name, password, role));
		return client;
	}

	@Test
	void authorizationGivesTheRightsOfTheRole() throws Exception {
		// The same service is asked twice, once for each role, each on its own freshly logged-in
		// client.
		String doctor = app.rpc(user("JaneDoe", "jane-secret", "Doctor"), PORTAL, AuthorizationRequestService.class, "requestAuthorization");
		String nurse = app.rpc(user("MaxMuster", "max-secret", "Nurse"), PORTAL, AuthorizationRequestService.class, "requestAuthorization");
		// Both calls must succeed; the message shows both payloads when either does not.
		assertTrue(doctor.startsWith("//OK") && nurse.startsWith("//OK"), doctor + " / " + nurse);
		// The doctor's rights must include these two keys.
		assertTrue(doctor.contains("\"PatientInsert\"") && doctor.contains("\"Profile.XDM\""), doctor);
		// the same keys, other values: the nurse lacks registration, insert and configuration
		assertFalse(doctor.equals(nurse), doctor);

		// without a log-in: no user, the rights can't be asked
		String none = app.rpc(WebAppTestServer.client(), PORTAL, AuthorizationRequestService.class, "requestAuthorization");
		// An anonymous call may fail or answer something else, but it must match neither role's
		// payload.
		assertFalse(none.equals(doctor) || none.equals(nurse), none);
	}

	@Test
	void basicConfigurationIsThePortalsPackagedConfiguration() throws Exception {
		// Needs no log-in: a fresh client is enough.
		String rsp = app.rpc(WebAppTestServer.client(), PORTAL, BasicConfigurationService.class, "requestBasicConfiguration");
		assertTrue(rsp.startsWith("//OK") && rsp.contains("\"de\"") && rsp.contains("\"1.2.3.4.3\""), rsp);
		// the country language chooser switched on: the default country comes with the default language
		EllaLinApp.configure(Map.of("Country Language Chooser", "true"));
		// The configure call is static and shared, so the finally block sets the switch back to
		// false even when the assertion fails.
		try {
			rsp = app.rpc(WebAppTestServer.client(), PORTAL, BasicConfigurationService.class, "requestBasicConfiguration");
			assertTrue(rsp.startsWith("//OK") && rsp.contains("\"AT\"") && rsp.contains("\"de\""), rsp);
		} finally {
			EllaLinApp.configure(Map.of("Country Language Chooser", "false"));
		}
	}

	@Test
	void versionIsTheReleaseInfoOfEllaLin() throws Exception {
		String rsp = app.rpc(WebAppTestServer.client(), PORTAL, VersionRequestService.class, "requestVersion");
		// The release info's version string must appear in the payload.
		assertTrue(rsp.startsWith("//OK") && rsp.contains("TS-3.3.0-SNAPSHOT"), rsp);
	}

	@Test
	void licenceCheckStaysInForce() throws Exception {
		HttpClient client = user("JaneDoe", "jane-secret", "Doctor");
		// Asked in the doctor's session; the packaged setup carries no licence, so the payload
		// must name that state.
		String license = app.rpc(client, PORTAL, LicenseRequestService.class, "requestLicense");
		assertTrue(license.startsWith("//OK") && license.contains("NO_LICENSE"), license);
		// the version popup's licence section, of the portal and of its configuration screen: the refusal and how to order
		for (String moduleBase : new String[] { PORTAL, EllaLinApp.CONFIGURATION }) {
			// The same client asks both module bases, with "en" as the language argument; both
			// answers must give the refusal text and a mailto link for ordering.
			String info = app.rpc(client, moduleBase, LicenseRequestService.class, "getLicenseInformation", "en");
			assertTrue(info.startsWith("//OK") && info.contains("No licence is installed") && info.contains("mailto:"), moduleBase + ": " + info);
			// A quoted VALID in the payload would mark a valid licence state.
			assertFalse(info.contains("VALID\""), info);
		}
	}

	@Test
	void citiesAreSuggestedByTheirFirstLetters() throws Exception {
		HttpClient client = WebAppTestServer.client();
		// Arguments are the country, a second code and the typed prefix. Here the country is given
		// and the second code is null, so "g" must give Graz with 8010 and must not give Wien.
		String g = app.rpc(client, PORTAL, CitySuggestService.class, "getCity", "AT", null, "g");
		// The reverse: no country, only the second code. With prefix "s" this must give
		// Seiersberg-Pirka, and no Graz.
		String grazUmgebung = app.rpc(client, PORTAL, CitySuggestService.class, "getCity", null, "606", "s");
		String none = app.rpc(client, PORTAL, CitySuggestService.class, "getCity", "AT", null, "x");
		assertTrue(g.contains("\"Graz\"") && g.contains("\"8010\"") && !g.contains("\"Wien\""), g);
		assertTrue(grazUmgebung.contains("\"Seiersberg-Pirka\"") && !grazUmgebung.contains("\"Graz\""), grazUmgebung);
		// No city starts with "x", so no suggestion object may be serialized; its type name must
		// be absent.
		assertFalse(none.contains("CitySuggestion/"), none);
	}

	@Test
	void purposeCodesAreSuggestedByTheirText() throws Exception {
		HttpClient client = WebAppTestServer.client();
		// Matching is on the code's text: "treat" must find both treatment entries and code E100.
		String treatment = app.rpc(client, PORTAL, EFAPurposeCodeSuggestService.class, "getPurposeCode", "treat");
		String rehab = app.rpc(client, PORTAL, EFAPurposeCodeSuggestService.class, "getPurposeCode", "rehab");
		assertTrue(treatment.contains("\"Inpatient treatment\"") && treatment.contains("\"Outpatient treatment\"") && treatment.contains("\"E100\""), treatment);
		// "rehab" must find E300 and must not find E100.
		assertTrue(rehab.contains("\"E300\"") && !rehab.contains("\"E100\""), rehab);
	}

	@Test
	void contactsAreThePackagedContacts() throws Exception {
		String rsp = app.rpc(WebAppTestServer.client(), PORTAL, ContactLoaderService.class, "load");
		assertTrue(rsp.startsWith("//OK") && rsp.contains("EllaLin support") && rsp.contains("EllaLin administration"), rsp);
	}

	@Test
	void userConfigurationIsReadFromTheUsersFolderOnly() throws Exception {
		HttpClient client = user("JaneDoe", "jane-secret", "Doctor");
		// The user's own configuration name is read from that user's folder.
		String own = app.rpc(client, PORTAL, UserConfigurationService.class, "requestUserConfiguration",
				"JaneDoe", "advancedsearch");
		// A name that climbs up the directory tree must be refused.
		String outside = app.rpc(client, PORTAL, UserConfigurationService.class, "requestUserConfiguration",
				"JaneDoe", "../../..");
		assertTrue(own.startsWith("//OK"), own);
		// The refusal arrives as an RPC exception (//EX) carrying the "Invalid path" message.
		assertTrue(outside.startsWith("//EX") && outside.contains("Invalid path"), outside);
	}
}
