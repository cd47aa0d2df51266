package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gwt.user.server.rpc.jakarta.AbstractRemoteServiceServlet;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * A user logged in through the web app's own log-in (095's JWT log-in at /rest/SamlAssertionLogin/login, a JWT of the
 * STS key), for the tests of plugins that serve a logged-in user.
 */
public final class WebAppLogIn {

	private WebAppLogIn() {
	}

	/** Logs the user in with this role in a new HTTP session; the session's id (the EHR session's id). */
	public static String session(WebAppTestServer app, String user, String name, String role) throws Exception {
		return session(app, WebAppTestServer.client(), user, name, role);
	}

	/**
	 * Logs the user in with this role in the HTTP session of the client (whose later requests are that user's); the
	 * session's id (the EHR session's id).
	 */
	public static String session(WebAppTestServer app, HttpClient client, String user, String name, String role) throws Exception {
		logIn(app, client, user, name, role, "urn:oid:1.2.3.4.1");
		return sessionId(client);
	}

	/** A client of its own HTTP session, logged in as the user with the role (of the hospital, urn:oid:1.2.3.4.1). */
	public static HttpClient client(WebAppTestServer app, String user, String name, String role) throws Exception {
		return client(app, user, name, role, "urn:oid:1.2.3.4.1");
	}

	/** A client of its own HTTP session, logged in as the user with the role at the organisation. */
	public static HttpClient client(WebAppTestServer app, String user, String name, String role, String organisationId) throws Exception {
		HttpClient client = WebAppTestServer.client();
		logIn(app, client, user, name, role, organisationId);
		return client;
	}

	private static void logIn(WebAppTestServer app, HttpClient client, String user, String name, String role, String organisationId) throws Exception {
		HttpResponse<String> login = app.post(client, "/rest/SamlAssertionLogin/login", "application/json",
				"{\"jwtBase64\":\"" + StsKeyStore.jwt(StsKeyStore.algorithm(), user, name, role, organisationId) + "\"}");
		assertEquals(200, login.statusCode(), login.body());
	}

	/** The id of the client's HTTP session (the EHR session's id). */
	public static String sessionId(HttpClient client) {
		String id = ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
		return id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
	}

	/**
	 * The RPC servlet (initialized) answering in this thread as for a request of the HTTP session with this id: the
	 * calls of a GWT client of the logged-in user, without their serialized payload.
	 */
	public static <T extends AbstractRemoteServiceServlet> T rpc(T servlet, String sessionId) throws Exception {
		servlet.init(FakeServlet.config(Map.of()));
		Field field = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		field.setAccessible(true);
		ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
		request.set(FakeServlet.request(FakeServlet.session(sessionId), Map.of("user-agent", "gwt-test")));
		field.set(servlet, request);
		return servlet;
	}
}
