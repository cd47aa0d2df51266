package com.lanbelor.gwt.login.client.listener;

/**
 * Told by the XUA login when its SAML login forms are ready.
 */
public interface SAMLRequestListener {
	public void onSAMLRequestReceived();
}
