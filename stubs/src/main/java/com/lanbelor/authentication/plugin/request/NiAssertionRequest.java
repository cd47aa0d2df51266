/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. No implementation is
 * configured, so a login through it ends with the plug-in's error (no credential check is passed).
 */
package com.lanbelor.authentication.plugin.request;

public class NiAssertionRequest {

	private byte[] assertion;

	public void setAssertion(byte[] assertion) {
		this.assertion = assertion;
	}
}
