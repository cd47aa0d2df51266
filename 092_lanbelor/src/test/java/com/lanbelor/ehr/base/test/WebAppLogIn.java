package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gwt.user.server.rpc.jakarta.AbstractRemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.List;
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
		HttpResponse<String> login = app.post(client, "/rest/SamlAssertionLogin/login", "application/json",
				"{\"jwtBase64\":\"" + StsKeyStore.jwt(StsKeyStore.algorithm(), user, name, role) + "\"}");
		assertEquals(200, login.statusCode(), login.body());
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

	/** The STS request of the log-in plugin (requestSTS) for the identity assertion of the user in the role at the hospital. */
	public static STSRequest identityAssertionRequest(String user, String password, String role) {
		STSRequest rq = new STSRequest();
		rq.setUsername(user);
		rq.setPassword(password);
		rq.setClaimDialect("urn:lpres:2019:claims");
		rq.setClaims(List.of(claim("requested-subject-id", "string", user), claim("requested-organization-id", "anyURI", "urn:oid:1.2.3.4.1"),
				claim("requested-organization", "string", "Hospital"), claim("requested-role", "string", role)));
		return rq;
	}

	private static STSClaim claim(String name, String type, String value) {
		STSClaim claim = new STSClaim();
		claim.setName(name);
		claim.setDataType(type);
		claim.setValue(value);
		return claim;
	}
}
