/*
 * These tests start the web application once and talk to it over HTTP, with one client per
 * scenario. Each client's cookie store carries the JSESSIONID, so the REST log-in, the RPC calls
 * and the session lookup all concern the same HTTP session. ehrSession maps that cookie to the EHR
 * session registered for it, and the tests check its user. Tokens signed with sts come from the
 * shared test key store, while a freshly generated key plays an unknown signer.
 */
package com.lanbelor.ehr.base.plugin.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.algorithms.Algorithm;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 095's log-in in the web app as web.xml maps it: a JWT log-in at the REST service gives the EHR session of the HTTP
 * session its user, which the following RPC calls of the same HTTP session see; a JWT of another key is refused; the
 * JWT receiver exchanges a JWT for a signed assertion and sends the browser on with it.
 */
class SamlAssertionLoginWebAppTest {

	private static WebAppTestServer app;
	/**
	 * Set once in start from the test key store; JWTs signed with it are the ones the application
	 * accepts.
	 */
	private static Algorithm sts;

	@BeforeAll
	static void start() throws Exception {
		sts = StsKeyStore.algorithm();
		app = WebAppTestServer.start();
	}

	private static EhrSessionBase ehrSession(HttpClient client) {
		// Reads the JSESSIONID cookie from the client's cookie manager; get() throws if there is
		// none, so the client must have made a request before.
		String id = client.cookieHandler().map(h -> ((java.net.CookieManager) h).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue()).get();
		// Cuts a route suffix after the first dot, so "abc.node1" becomes "abc", the id the EHR
		// session is registered under.
		return EhrApplication.getInstance().getEhrSession(id.contains(".") ? id.substring(0, id.indexOf('.')) : id);
	}

	@Test
	void jwtLogInGivesTheHttpSessionsEhrSessionItsUser() throws Exception {
		for (String[] user : new String[][] { { "JaneDoe", "Jane Doe" }, { "MaxMuster", "Max Muster" } }) {
			HttpClient client = WebAppTestServer.client();
			// Called before the log-in, so the HTTP session exists and its answer can be compared
			// with the answer after the log-in.
			String before = app.rpc(client, EhrRS_SamlAssertionLogin.class, "isSessionExpired");

			HttpResponse<String> login = app.post(client, "/rest/SamlAssertionLogin/login", "application/json",
					"{\"jwtBase64\":\"" + StsKeyStore.jwt(sts, user[0], user[1], "Doctor") + "\"}");

			assertEquals(200, login.statusCode(), login.body());
			String after = app.rpc(client, EhrRS_SamlAssertionLogin.class, "isSessionExpired");
			// Both answers must be successful GWT replies starting with //OK, and they must
			// differ, which shows that the log-in changed what the session reports.
			assertTrue(before.startsWith("//OK") && after.startsWith("//OK") && !before.equals(after), before + " / " + after);
			assertEquals(user[0], ehrSession(client).getUsr().getUserID());
			assertEquals("Doctor", ehrSession(client).getUsr().getLoginRole());
		}
	}

	@Test
	void jwtOfAnotherKeyIsRefusedAndLogoutNeedsALoggedInUser() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		java.security.KeyPair other = generator.generateKeyPair();
		HttpClient client = WebAppTestServer.client();

		HttpResponse<String> login = app.post(client, "/rest/SamlAssertionLogin/login", "application/json", "{\"jwtBase64\":\""
				+ StsKeyStore.jwt(Algorithm.RSA256((RSAPublicKey) other.getPublic(), (RSAPrivateKey) other.getPrivate()), "JaneDoe", "Jane Doe", "Doctor") + "\"}");

		// A JWT signed with an unknown key fails with 500 and leaves the session without a user.
		assertEquals(500, login.statusCode(), login.body());
		assertNull(ehrSession(client).getUsr());
		// A logout on a session that has no user is refused with 401.
		assertEquals(401, app.post(client, "/rest/SamlAssertionLogin/logout", "application/json", "{}").statusCode());
		// a logout without a session is refused without making one
		HttpResponse<String> logout = app.post(WebAppTestServer.client(), "/rest/SamlAssertionLogin/logout", "application/json", "{}");
		assertEquals(401, logout.statusCode());
		assertTrue(logout.headers().firstValue("Set-Cookie").isEmpty(), logout.headers().toString());
	}

	@Test
	void jwtReceiverRedirectsWithTheAssertionOfTheJwt() throws Exception {
		// The JWT receiver takes the token as a query parameter and answers with a redirect.
		HttpResponse<String> rsp = WebAppTestServer.client().send(HttpRequest.newBuilder(URI.create(app.url("/ParameterReceiverService?lang=de&jwt="
				+ StsKeyStore.jwt(sts, "MaxMuster", "Max Muster", "Nurse")))).build(), HttpResponse.BodyHandlers.ofString());

		assertEquals(302, rsp.statusCode());
		String location = rsp.headers().firstValue("Location").get();
		assertTrue(location.startsWith(app.url("/SamlReceiver?SAMLResponse=")), location);
		// Takes the value after the first '=', URL-decodes it, then base64-decodes it; this works
		// only while SAMLResponse is the location's first and only parameter.
		String assertion = new String(Base64.getDecoder().decode(URLDecoder.decode(location.substring(location.indexOf('=') + 1), StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		// The assertion must name the user and the role, and it must carry a signature value.
		assertTrue(assertion.contains(">MaxMuster</") && assertion.contains(">Nurse<") && assertion.contains("SignatureValue"), assertion);
	}
}
