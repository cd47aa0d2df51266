/*
 * Tests the 4060 session client against StandInSessionService, published locally: it logs in with
 * hospital, user and password, pings, logs in with OIDs, and then logs out twice. The service
 * derives each session id from the request, as "hospital:user" or "institutionOid:user". It
 * records the id in a set on a successful login, and ping and logout check or remove that id. The
 * order of calls in the test therefore decides each expected status.
 */
package com.lanbelor.ipack.ws._4060.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ipack.ws.StandInEndpoint;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.session.SessionServicePortType;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginWithOidsRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LogoutRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.PingRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LogoutResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.PingResponse;
import com.lanbelor.ipack.ws._4060.sessionmodel.OidLoginContext;
import com.lanbelor.ipack.ws._4060.sessionmodel.Oids;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job: log in / log in with OIDs / log out / ping a session (4060 API) against a local stand-in. */
class SessionClientTest {

	/** Stand-in session service: hands out a session per login and knows it until logout. */
	@WebService(endpointInterface = "com.lanbelor.ipack.ws._4060.session.SessionServicePortType",
			serviceName = "SessionService", portName = "SessionServicePort", targetNamespace = "urn:cgm:ihe:ipack:ws:session:4060")
	public static class StandInSessionService implements SessionServicePortType {
		/**
		 * Ids of open sessions; a repeated login with the same hospital and user yields the same
		 * id and leaves the set unchanged.
		 */
		private final Set<String> sessions = ConcurrentHashMap.newKeySet();

		private static AdapterResponse status(boolean success) {
			AdapterResponse status = new AdapterResponse();
			status.setSuccess(success);
			return status;
		}

		/**
		 * Shared by both logins: on success the id is recorded and returned, while on failure the
		 * response carries only a false status and no session id.
		 */
		private LoginResponse open(String sessionId, boolean success) {
			LoginResponse rsp = new LoginResponse();
			rsp.setStatus(status(success));
			if (success) {
				sessions.add(sessionId);
				rsp.setSessionId(sessionId);
			}
			return rsp;
		}

		public LoginResponse login(LoginRequest rq) {
			// Only the password "secret" succeeds; hospital "H1" and user "doc" give the id
			// "H1:doc".
			return open(rq.getContext().getHospitalId() + ":" + rq.getContext().getUserId(), "secret".equals(rq.getContext().getUserPassword()));
		}

		public LoginResponse loginWithOids(LoginWithOidsRequest rq) {
			// Login with OIDs always succeeds; institution OID "1.2.3" and user "nurse" give
			// "1.2.3:nurse".
			return open(rq.getOidContext().getOids().getInstitutionOid() + ":" + rq.getOidContext().getUserId(), true);
		}

		public LogoutResponse logout(LogoutRequest rq) {
			LogoutResponse rsp = new LogoutResponse();
			// Set.remove returns true only if the id was present, so a second logout of the same
			// id reports failure.
			rsp.setStatus(status(sessions.remove(rq.getSessionId())));
			return rsp;
		}

		public PingResponse ping(PingRequest rq) {
			PingResponse rsp = new PingResponse();
			// Ping succeeds only while the id is still in the set, that is, between its login and
			// its logout.
			rsp.setStatus(status(sessions.contains(rq.getSessionId())));
			return rsp;
		}
	}

	private static final List<Endpoint> endpoints = new ArrayList<>();
	private static String address;

	@BeforeAll
	static void publish() throws Exception {
		address = StandInEndpoint.publish(new StandInSessionService(), "ipack4060/session", endpoints);
	}

	@AfterAll
	static void stop() {
		endpoints.forEach(Endpoint::stop);
	}

	/** The client with the shipped WSDL, sending to the stand-in. */
	private static SessionClient client() throws Exception {
		SessionClient client = new SessionClient();
		// Points the client's port at the local address in place of the one in its WSDL.
		StandInEndpoint.sendTo(client.getSessionServicePort(), address);
		return client;
	}

	@Test
	void loginPingLogout() throws Exception {
		SessionClient client = client();
		String sessionId = client.login("doc", "secret", "H1");
		// The service builds hospital + ":" + user, so this expected id shows that the client
		// sends "H1" as hospital id and "doc" as user id.
		assertEquals("H1:doc", sessionId);

		PingRequest ping = new PingRequest();
		ping.setSessionId(sessionId);
		assertTrue(client.getSessionServicePort().ping(ping).getStatus().isSuccess());

		OidLoginContext oidContext = new OidLoginContext();
		oidContext.setUserId("nurse");
		Oids oids = new Oids();
		oids.setInstitutionOid("1.2.3");
		oidContext.setOids(oids);
		LoginWithOidsRequest oidLogin = new LoginWithOidsRequest();
		oidLogin.setOidContext(oidContext);
		assertEquals("1.2.3:nurse", client.getSessionServicePort().loginWithOids(oidLogin).getSessionId());

		// The first logout removes "H1:doc" and succeeds; the second finds nothing to remove. The
		// ping after it fails for the same reason. The OID session "1.2.3:nurse" is a different id
		// and is still open.
		assertTrue(client.logout(sessionId));
		assertFalse(client.logout(sessionId));
		assertFalse(client.getSessionServicePort().ping(ping).getStatus().isSuccess());
	}
}
