package com.lanbelor.ehr.ws.remoting;

import static com.lanbelor.ehr.ws.remoting.EhrWsClient.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.test.ShippedEhrBase;
import com.lanbelor.ehr.ws.base.data.EhrWsEmptyReq;
import com.lanbelor.sts.standin.STSStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EhrWSRemoting as the web app publishes it, called over SOAP by a client that logs in with an identity assertion of
 * the STS stand-in: its operations run as the logged-in user of the session its state id names, with the plugins of
 * the shipped cs/EhrBase.xml and the stand-ins of the outside servers (on free ports in place of the configured ones).
 */
class EhrWSRemotingTest {

	private static EhrWsClient ws;
	private static STSStandIn sts;

	@BeforeAll
	static void start() throws Exception {
		ws = EhrWsClient.start();
		sts = new STSStandIn(0);
		ShippedEhrBase.deployReplacing("http://localhost:8097/sts", sts.url());
	}

	@AfterAll
	static void stop() throws Exception {
		ShippedEhrBase.restore();
		if (sts != null)
			sts.close();
	}

	@Test
	void logsInWithTheStsAssertionAndATamperedOneIsRefused() throws Exception {
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor" }, { "MaxMuster", "max-secret", "Nurse" } }) {
			String assertion = ws.assertion(user[0], user[1], user[2]);
			String id = ws.call("loginIdentityAssertion", new IdentityAssertionLoginRequest(assertion), SpiritUserResponse.class).getStateID();

			SpiritUserResponse me = ws.call("getLoggedInUser", in(id, new EhrWsEmptyReq()), SpiritUserResponse.class);
			assertEquals(user[0], me.getUser().getUid()[0]);
			assertEquals(user[2], me.getUser().getLoginRole());

			String tampered = Base64.getEncoder().encodeToString(EhrWsClient.text(assertion).replace(">" + user[2] + "<", ">Admin<").getBytes(StandardCharsets.UTF_8));
			assertEquals("Assertion processing failed!", ws.fault("loginIdentityAssertion", new IdentityAssertionLoginRequest(tampered)));

			ws.post(EhrWsClient.envelope("usrLogout", in(id, new EhrWsEmptyReq())));
			assertNotEquals(null, ws.fault("getLoggedInUser", in(id, new EhrWsEmptyReq())));
		}
	}
}
