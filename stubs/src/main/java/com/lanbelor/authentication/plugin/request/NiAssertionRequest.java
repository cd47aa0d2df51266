/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its access interface and request classes, only the members the callers use. The stand-in plug-in
 * (SpiritAuthenticationPlugin, configured in cs/EhrBase.xml) implements it.
 */
package com.lanbelor.authentication.plugin.request;

public class NiAssertionRequest {

	private byte[] assertion;

	public void setAssertion(byte[] assertion) {
		this.assertion = assertion;
	}

	public byte[] getAssertion() {
		return assertion;
	}
}
