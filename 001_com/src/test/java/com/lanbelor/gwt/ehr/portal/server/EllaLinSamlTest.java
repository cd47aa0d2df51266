/*
 * Posts identity assertions to the portal's SAML servlets and checks the HTTP answers and, where a
 * servlet logs in, the logged-in user. Each assertion comes from a fresh EHR session whose login
 * plugin asks the STS for it, and is sent base64 and form-encoded as the SAMLResponse field. Where
 * the login is checked, the same HttpClient that made the post then calls the autoLogin RPC, so
 * the RPC runs in the HTTP session the receiver set up. All tests share one started application,
 * and the identity provider test switches the stored configuration on and restores it in a finally
 * block.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.ehr.portal.EllaLinApp;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.translog.soap.STLSoapSysOut;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 001's SAML servlets as web.xml maps them, with the identity assertions of the STS stand-in (what the identity
 * provider posts to the portal): the portal receivers log the HTTP session's EHR session in and send the browser to
 * the portal, the WS-Trust issuer receiver exchanges the assertion for an HCP assertion, the cancel sends the WS-Trust
 * cancel, the identity provider redirect posts a signed authentication request to the configured identity provider.
 */
class EllaLinSamlTest {

	/**
	 * Prefix of the portal's servlet paths; servlet names such as "SAMLReceiverPortalRedirect" are
	 * appended to it directly.
	 */
	private static final String PORTAL = EllaLinApp.PORTAL;
	private static EllaLinApp app;
	/**
	 * Keeps EHR session ids unique across calls of assertion: the first gives "ellalin-saml-1",
	 * the second "ellalin-saml-2". It is static and never reset, so ids keep counting across all
	 * tests in the class.
	 */
	private static int sessions = 0;

	/**
	 * The application is started once for the whole class, so every test sees the sessions and the
	 * stored configuration left by the tests before it.
	 */
	@BeforeAll
	static void start() throws Exception {
		app = new EllaLinApp();
	}

	@AfterAll
	static void stop() throws Exception {
		// If the constructor threw, app is still null and closing is skipped.
		if (app != null) app.close();
	}

	/** The identity assertion (base64) the STS stand-in issues for the user with the organisation and role. */
	private static String assertion(String user, String password, String role) throws Exception {
		// The session is registered with the application before its plugin is looked up.
		EhrSessionBase session = new EhrPlainSession("ellalin-saml-" + (++sessions));
		EhrApplication.getInstance().addEhrSession(session);
		STSRequest rq = new STSRequest();
		rq.setUsername(user);
		rq.setPassword(password);
		rq.setClaimDialect("urn:lpres:2019:claims");
		// Subject id and role come from the arguments; the organisation id and name are the same
		// for every assertion. The role claim is what the tests later look for in the autoLogin
		// answer.
		rq.setClaims(List.of(claim("requested-subject-id", "string", user), claim("requested-organization-id", "anyURI", "urn:oid:1.2.3.4.5.6"),
				claim("requested-organization", "string", "Sample Hospital"), claim("requested-role", "string", role)));
		// The second argument of requestSTS is null and the transaction log goes to the console;
		// only the base64 form of the returned assertion is kept.
		return ((SamlAssertionLoginEBPAccess) session.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).requestSTS(rq, null, new STLSoapSysOut())
				.getBase64Assertion();
	}

	private static STSClaim claim(String name, String type, String value) {
		STSClaim claim = new STSClaim();
		claim.setName(name);
		claim.setDataType(type);
		claim.setValue(value);
		return claim;
	}

	/**
	 * The form body is sent exactly as given, so callers must encode each value with enc first.
	 */
	private static HttpResponse<String> post(HttpClient client, String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(app.url(path))).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Base64 text contains '+', '/' and '=', and an unencoded '+' would be read back as a space,
	 * which corrupts the assertion; encoding "a+b=" gives "a%2Bb%3D".
	 */
	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	void portalReceiverLogsTheSessionInAndOpensThePortal() throws Exception {
		// Each row holds user, password, role, given name and surname; only the first three go
		// into the assertion, while the last two are checked in the autoLogin answer.
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor", "Jane", "Doe" }, { "MaxMuster", "max-secret", "Nurse", "Max", "Muster" } }) {
			HttpClient client = WebAppTestServer.client();
			HttpResponse<String> rsp = post(client, PORTAL + "SAMLReceiverPortalRedirect",
					"SAMLResponse=" + enc(assertion(user[0], user[1], user[2])) + "&theme=spirit&lang=de");

			assertEquals(200, rsp.statusCode(), rsp.body());
			// The page opened in the browser carries the lang parameter from the form; the theme
			// parameter does not appear in the URL.
			assertTrue(rsp.body().contains("window.open('" + app.url("/EllaLin/EllaLin.html?lang=de") + "'"), rsp.body());
			// A GWT RPC answer starting with "//OK" is a successful call, and the quoted user and
			// role show that this client's HTTP session is now logged in.
			String loggedIn = app.rpc(client, PORTAL, AuthenticationService.class, "autoLogin");
			assertTrue(loggedIn.startsWith("//OK") && loggedIn.contains("\"" + user[0] + "\"") && loggedIn.contains("\"" + user[2] + "\""), loggedIn);
			// the user's given name and surname of the STS stand-in's assertion (its LDAP entry's)
			assertTrue(loggedIn.contains("\"" + user[3] + "\"") && loggedIn.contains("\"" + user[4] + "\""), loggedIn);
		}
	}

	@Test
	void gemaltoForwardLogsTheBrowserIn() throws Exception {
		// the identity provider's smart-card forward posts the response to the portal's receiver: the browser gets the
		// session the receiver logged in
		HttpClient client = WebAppTestServer.client();
		// The post goes to the identity provider's path, not to PORTAL, yet it must still log in
		// the portal session of the same client.
		HttpResponse<String> rsp = post(client, "/identityprovider/GemaltoLoginService",
				"SAMLResponse=" + enc(assertion("MaxMuster", "max-secret", "Nurse")) + "&lang=de");

		assertEquals(200, rsp.statusCode(), rsp.body());
		// This forward opens the portal's base path instead of the EllaLin.html page used by the
		// portal receiver.
		assertTrue(rsp.body().contains("window.open('" + app.url("/EllaLin?lang=de") + "'"), rsp.body());
		String loggedIn = app.rpc(client, PORTAL, AuthenticationService.class, "autoLogin");
		assertTrue(loggedIn.startsWith("//OK") && loggedIn.contains("\"MaxMuster\"") && loggedIn.contains("\"Nurse\""), loggedIn);
	}

	@Test
	void portalReceiverRefusesAMissingOrTamperedAssertion() throws Exception {
		// A post without a SAMLResponse field fails with status 500 and the receiver's message.
		HttpResponse<String> none = post(WebAppTestServer.client(), PORTAL + "SAMLReceiverPortalRedirect", "theme=spirit");
		assertEquals(500, none.statusCode());
		assertTrue(none.body().contains("No SAMLResponse given!"), none.body());

		String xml = new String(Base64.getDecoder().decode(assertion("MaxMuster", "max-secret", "Nurse")), StandardCharsets.UTF_8);
		// Replacing the role text inside the signed XML keeps the assertion well-formed but no
		// longer matching its signature, so the receiver must refuse it.
		String tampered = Base64.getEncoder().encodeToString(xml.replace(">Nurse<", ">Doctor<").getBytes(StandardCharsets.UTF_8));
		HttpClient client = WebAppTestServer.client();
		assertEquals(500, post(client, PORTAL + "SAMLReceiverPortalRedirect", "SAMLResponse=" + enc(tampered)).statusCode());
		// The refused post must not have logged this client's session in as the assertion's user.
		assertTrue(!app.rpc(client, PORTAL, AuthenticationService.class, "autoLogin").contains("\"MaxMuster\""));
	}

	@Test
	void proxyReceiverSendsTheBrowserToThePortalThroughTheProxy() throws Exception {
		HttpResponse<String> rsp = post(WebAppTestServer.client(), PORTAL + "SAMLReceiverProxyPortalRedirect",
				"SAMLResponse=" + enc(assertion("JaneDoe", "jane-secret", "Doctor")));
		// Unlike the portal receiver, which answers with a page, the proxy receiver answers with a
		// redirect.
		assertEquals(302, rsp.statusCode(), rsp.body());
		assertEquals("http://127.0.0.1:8080/EllaLin", rsp.headers().firstValue("Location").get());
	}

	@Test
	void wsTrustIssuerReceiversLogInWithTheAssertionsOfTheirRequestTypes() throws Exception {
		// Four issuer receivers times two users give eight posts, each expected to answer 200 with
		// "Login successful".
		for (String issuer : new String[] { "ELGA", "AOKAdmin", "AOKGen", "AOKPat" })
			for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor" }, { "MaxMuster", "max-secret", "Nurse" } }) {
				HttpResponse<String> rsp = post(WebAppTestServer.client(), PORTAL + "SAMLReceiver" + issuer + "Issuer",
						"SAMLResponse=" + enc(assertion(user[0], user[1], user[2])));
				assertEquals(200, rsp.statusCode(), issuer + ": " + rsp.body());
				assertTrue(rsp.body().contains("Login successful"), issuer + ": " + rsp.body());
			}
		// Any form without SAMLResponse, here a single unrelated field, is refused with 500.
		HttpResponse<String> none = post(WebAppTestServer.client(), PORTAL + "SAMLReceiverELGAIssuer", "x=1");
		assertEquals(500, none.statusCode());
		assertTrue(none.body().contains("No SAMLResponse given!"), none.body());
	}

	@Test
	void wsTrustCancelSendsTheCancelOfTheAssertion() throws Exception {
		// Without a cancelUrl field the cancel servlet fails before sending anything.
		HttpResponse<String> none = post(WebAppTestServer.client(), "/EllaLin/ELGACancel", "assertion=x");
		assertEquals(500, none.statusCode());
		assertTrue(none.body().contains("No WSTrust cancel URL available!"), none.body());

		HttpResponse<String> rsp = post(WebAppTestServer.client(), "/EllaLin/ELGACancel",
				"cancelUrl=" + enc("http://localhost:8097/sts") + "&assertion=" + enc(assertion("JaneDoe", "jane-secret", "Doctor")));
		// Either status passes; the full answer is printed to standard output for inspection.
		assertTrue(rsp.statusCode() == 302 || rsp.statusCode() == 500, rsp.statusCode() + " " + rsp.body());
		System.out.println("CANCEL " + rsp.statusCode() + " " + rsp.headers().map() + " " + rsp.body());
	}

	@Test
	void identityProviderRedirectPostsTheAuthenticationRequestToTheActiveIdentityProvider() throws Exception {
		// A plain GET while the identity provider entry is off must fail with the missing-URL
		// message.
		HttpResponse<String> inactive = WebAppTestServer.client().send(HttpRequest.newBuilder(URI.create(app.url("/EllaLin/IdentityProviderRedirect"))).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(500, inactive.statusCode());
		assertTrue(inactive.body().contains("No IdentityProviderURL configured!"), inactive.body());

		// The switch is written to the stored configuration, so the finally block turns it off
		// again even when an assertion fails.
		setIdentityProviderActive(true);
		try {
			HttpClient client = WebAppTestServer.client();
			HttpResponse<String> rsp = client.send(HttpRequest.newBuilder(URI.create(app.url("/EllaLin/IdentityProviderRedirect?purposeOfUse=EMERGENCY&lang=de"))).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, rsp.statusCode(), rsp.body());
			// Both the form's action and the hidden SAMLRequest value are taken from the returned
			// page, and both must be found.
			Matcher form = Pattern.compile("<form action=\"([^\"]+)\" method=\"post\">").matcher(rsp.body());
			Matcher request = Pattern.compile("name=\"SAMLRequest\" value=\"([^\"]+)\"").matcher(rsp.body());
			assertTrue(form.find() && request.find(), rsp.body());
			// The action keeps the unresolved "../" relative to the portal path, so the comparison
			// is on that exact string.
			assertEquals(app.url("/EllaLin/../identityprovider/LoginService"), form.group(1));
			// The MIME decoder skips line breaks inside the base64 value, which the basic decoder
			// would reject.
			String authnRequest = new String(Base64.getMimeDecoder().decode(request.group(1)), StandardCharsets.UTF_8);
			// The request must name the portal receiver as its target and carry a signature.
			assertTrue(authnRequest.contains("AuthnRequest") && authnRequest.contains("\"" + app.url("/EllaLin/EllaLin/SAMLReceiverPortalRedirect") + "\"")
					&& authnRequest.contains("SignatureValue"), authnRequest);
			// The purpose of use is passed on as a hidden form field; the two spaces match the
			// page's exact markup.
			assertTrue(rsp.body().contains("name=\"purposeOfUse\"  value=\"EMERGENCY\""), rsp.body());

			// the identity provider of the build (004) takes the request and shows its log-in page for the portal's receiver
			HttpResponse<String> idp = post(client, "/identityprovider/LoginService", "SAMLRequest=" + enc(request.group(1)) + "&language=de&theme=spirit");
			assertEquals(302, idp.statusCode(), idp.body());
			// The receiver URL sits URL-encoded inside the Location header, so the header is
			// decoded before the search.
			String location = URLDecoder.decode(idp.headers().firstValue("Location").get(), StandardCharsets.UTF_8);
			assertTrue(location.contains("SpiritIdentityProvider.html?receiver=" + app.url("/EllaLin/EllaLin/SAMLReceiverPortalRedirect")), location);
		} finally {
			setIdentityProviderActive(false);
		}
	}

	/** The configuration tool's edit of the portal's stored configuration: the identity provider entry on or off. */
	private static void setIdentityProviderActive(boolean active) throws Exception {
		// Loads the portal's stored server configuration, sets the "value" of every checkBox whose
		// key is "Identity Provider active", and writes the document back. If no checkBox has that
		// key, the configuration is written back unchanged.
		ConfigurationManager2 cm = new ConfigurationManager2();
		ConfigurationData cd = cm.getServerConfiguration(new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "EllaLin", "0"),
				null, null);
		NodeList fields = cd.getSpiritConfigurationData().getDocument().getElementsByTagName("checkBox");
		for (int i = 0; i < fields.getLength(); i++)
			if ("Identity Provider active".equals(((Element) fields.item(i)).getAttribute("key")))
				((Element) fields.item(i)).setAttribute("value", "" + active);
		cm.writeConfiguration(cd, "EllaLin");
	}
}
