/*
 * Publishes StandInSessionService once for the class as a local SOAP endpoint, points a
 * SessionClient's port at it, and drives a login, a ping and two logouts through it. The service
 * keeps live session ids in a set: login adds one when the password matches, ping checks
 * membership, and logout removes it, so a second logout of the same id reports false. Every
 * endpoint collected by StandInEndpoint.publish is stopped after all tests.
 */
package com.lanbelor.ipack.ws.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ipack.ws.StandInEndpoint;
import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.session.LoginInputCT;
import com.lanbelor.ipack.ws.session.LoginOutputCT;
import com.lanbelor.ipack.ws.session.LoginResultCT;
import com.lanbelor.ipack.ws.session.LoginWithOidsInputCT;
import com.lanbelor.ipack.ws.session.LoginWithOidsOutputCT;
import com.lanbelor.ipack.ws.session.LogoutInputCT;
import com.lanbelor.ipack.ws.session.LogoutOutputCT;
import com.lanbelor.ipack.ws.session.PingInputCT;
import com.lanbelor.ipack.ws.session.PingOutputCT;
import com.lanbelor.ipack.ws.session.SessionServicePortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job: log in / log out / ping a session (older API) against a local stand-in. */
class SessionClientTest {

	/** Stand-in session service: hands out a session per login and knows it until logout. */
	@WebService(endpointInterface = "com.lanbelor.ipack.ws.session.SessionServicePortType",
			serviceName = "SessionService", portName = "SessionServicePort", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws")
	public static class StandInSessionService implements SessionServicePortType {
		/**
		 * Session ids from successful logins that have not yet been logged out; login, ping and
		 * logout all read or change this one set.
		 */
		private final Set<String> sessions = ConcurrentHashMap.newKeySet();

		public LoginOutputCT login(LoginInputCT input) {
			LoginResultCT result = new LoginResultCT();
			// equals is called on the literal, so a null password fails like any wrong one, and no
			// session is created.
			result.setSuccess("secret".equals(input.getContext().getUserPassword()));
			if (result.isSuccess()) {
				// The id is hospital id, a colon, then user id: hospital H1 and user doc give
				// H1:doc, which loginPingLogout expects.
				result.setSessionId(input.getContext().getHospitalId() + ":" + input.getContext().getUserId());
				sessions.add(result.getSessionId());
			}
			LoginOutputCT output = new LoginOutputCT();
			output.setResult(result);
			return output;
		}

		public LogoutOutputCT logout(LogoutInputCT input) {
			AdapterResponseCT result = new AdapterResponseCT();
			// Set.remove returns true only if the id was present, so an unknown or repeated logout
			// reports failure.
			result.setSuccess(sessions.remove(input.getSessionId()));
			LogoutOutputCT output = new LogoutOutputCT();
			output.setResult(result);
			return output;
		}

		public PingOutputCT ping(PingInputCT input) {
			AdapterResponseCT result = new AdapterResponseCT();
			// Ping succeeds only between a login and the logout of the same id.
			result.setSuccess(sessions.contains(input.getSessionId()));
			PingOutputCT output = new PingOutputCT();
			output.setResult(result);
			return output;
		}

		public LoginWithOidsOutputCT loginWithOids(LoginWithOidsInputCT input) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Filled by StandInEndpoint.publish and stopped one by one in stop().
	 */
	private static final List<Endpoint> endpoints = new ArrayList<>();
	private static String address;

	@BeforeAll
	static void publish() throws Exception {
		// The returned address is what client() later redirects each port to, so publish must run
		// before any client is built.
		address = StandInEndpoint.publish(new StandInSessionService(), "ipack/session", endpoints);
	}

	@AfterAll
	static void stop() {
		endpoints.forEach(Endpoint::stop);
	}

	/** The client with the shipped WSDL, sending to the stand-in. */
	private static SessionClient client() throws Exception {
		SessionClient client = new SessionClient();
		// The port is built from the client's WSDL; sendTo then redirects its requests to the
		// local endpoint.
		StandInEndpoint.sendTo(client.getSessionServicePort(), address);
		return client;
	}

	@Test
	void loginPingLogout() throws Exception {
		SessionClient client = client();
		String sessionId = client.login("doc", "secret", "H1");
		assertEquals("H1:doc", sessionId);

		PingInputCT ping = new PingInputCT();
		ping.setSessionId(sessionId);
		// Ping goes through the port directly; success shows the session from login is still
		// known.
		assertTrue(client.getSessionServicePort().ping(ping).getResult().isSuccess());

		assertTrue(client.logout(sessionId));
		// The first logout removed the id, so this one finds nothing to remove and returns false.
		assertFalse(client.logout(sessionId));
	}
}
