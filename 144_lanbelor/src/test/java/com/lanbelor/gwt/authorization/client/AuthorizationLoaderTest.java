/*
 * Checks what a loader passes on after its authorization request fails: its own
 * onAuthorizationLoad override and each added listener get the same object, and that object grants
 * no permission key.
 */
package com.lanbelor.gwt.authorization.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The authorization a loader hands on when the authorization request fails.
 */
class AuthorizationLoaderTest {

	@Test
	void aFailedRequestGrantsNothing() {
		// Slot 0 holds what the override received and slot 1 what the listener received; the array
		// lets the anonymous class and the lambda write to a captured local.
		Authorization[] loaded = new Authorization[2];
		AuthorizationLoader loader = new AuthorizationLoader() {
			@Override
			public void onAuthorizationLoad(Authorization authorization) {
				loaded[0] = authorization;
			}
		};
		loader.addAuthorizationListener(authorization -> loaded[1] = authorization);

		loader.new AuthorizationRequest().onFailure(new Exception("The server could not be reached"));

		assertFalse(loaded[0].get("PatientQuery"));
		assertSame(loaded[0], loaded[1]);
	}
}
