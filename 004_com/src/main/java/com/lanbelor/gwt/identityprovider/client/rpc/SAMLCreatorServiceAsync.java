/*
 * GWT client counterpart of the SAML creation service: createSAML sends the request id, receiver
 * URL, user, role and organisation details, and the result string comes back through the callback.
 */
package com.lanbelor.gwt.identityprovider.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>SAMLCreatorService</code>.
 */
public interface SAMLCreatorServiceAsync {

	void createSAML(String authnRequestId, String assertionConsumerServiceUrl, String uid, String username, String role,
			String organization, String organizationID, String organizationType, String organizationAddress,
			String purposeOfUse, AsyncCallback<String> callback);
}
