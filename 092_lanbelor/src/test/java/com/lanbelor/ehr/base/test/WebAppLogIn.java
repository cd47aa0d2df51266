package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;

/**
 * A user logged in through the web app's own log-in (095's JWT log-in at /rest/SamlAssertionLogin/login, a JWT of the
 * STS key), for the tests of plugins that serve a logged-in user.
 */
public final class WebAppLogIn {

	private WebAppLogIn() {
	}

	/** Logs the user in with this role in a new HTTP session; the session's id (the EHR session's id). */
	public static String session(WebAppTestServer app, String user, String name, String role) throws Exception {
		HttpClient client = WebAppTestServer.client();
		HttpResponse<String> login = app.post(client, "/rest/SamlAssertionLogin/login", "application/json",
				"{\"jwtBase64\":\"" + StsKeyStore.jwt(StsKeyStore.algorithm(), user, name, role) + "\"}");
		assertEquals(200, login.statusCode(), login.body());
		String id = ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
		return id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
	}
}
