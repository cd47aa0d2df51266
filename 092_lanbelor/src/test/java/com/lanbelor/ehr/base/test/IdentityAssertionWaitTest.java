/*
 * Checks that a login thread blocked in an IdentityAssertionWait is released only by an unlock
 * that names the ID of the AuthnRequest it was registered with, and that the user passed to that
 * unlock becomes the wait's user.
 */
package com.lanbelor.ehr.base.test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.IdentityAssertionWait;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * A login waits for the SAML identity assertion that answers its authentication request.
 */
class IdentityAssertionWaitTest {

	@Test
	void loginWaitsForTheAssertionAnsweringItsRequest() throws Exception {
		String request = Base64.getEncoder().encodeToString(
				"<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_req42\"/>".getBytes(StandardCharsets.UTF_8));
		IdentityAssertionWait wait = new IdentityAssertionWait("ia-s1", request, 10000);
		IdentityAssertionWaitQueue.getInstance().add(wait);
		// The user is a proxy whose methods all return null; the test compares it only by
		// identity.
		EhrBaseUser user = (EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> null);

		Thread login = new Thread(wait::waitForLogin);
		login.start();
		// Polling until the thread is in TIMED_WAITING makes the unlocks below run while
		// waitForLogin is blocked, not before it starts.
		while (login.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(5);

		assertFalse(IdentityAssertionWaitQueue.getInstance().unlock("_other", user));
		assertTrue(IdentityAssertionWaitQueue.getInstance().unlock("_req42", user));
		login.join(5000);

		assertFalse(login.isAlive());
		assertSame(user, wait.getSpiritUserListener());
		// A second unlock with the same ID returns false, so a matched wait is not matched again.
		assertFalse(IdentityAssertionWaitQueue.getInstance().unlock("_req42", user));
	}
}
