/*
 * Offers the callback form of the SAML assertion log-in service that client code calls through
 * GWT's generated proxy. GWT pairs each method with the synchronous method of the same name, with
 * the callback as the last parameter. Results and server exceptions arrive through that callback.
 */
package com.lanbelor.ehr.base.plugin.login.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WaitForSessionTimeoutResponse;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;

/**
 * Names, parameter types and order must stay in step with EhrRS_SamlAssertionLogin, or GWT's proxy
 * generation rejects the pair.
 */
public interface EhrRS_SamlAssertionLoginAsync
{
	void createAuthenticationRequest(AuthenticationRequestCreationRequest rq, AsyncCallback<AuthenticationRequestCreationResponse> callback);

	void createAuthenticationResponse(AuthenticationResponseCreationRequest rq, AsyncCallback<AuthenticationResponseCreationResponse> callback);

	void login(IdentityAssertionLoginRequest loginRequest, AsyncCallback<SpiritUserResponse> callback);

	void getLoggedInUser(AsyncCallback<SpiritUserResponse> callback);

	/**
	 * The synchronous method returns void, so the callback is typed Void and onSuccess receives
	 * null.
	 */
	void logout(AsyncCallback<Void> callback);

	void extractArtifactId(ArtifacteIdExtractionRequest rq, AsyncCallback<ArtifacteIdExtractionResponse> callback);

	/**
	 * The callback runs only when the server call returns. Until then the request remains open.
	 */
	void waitForSessionTimeout(AsyncCallback<WaitForSessionTimeoutResponse> callback);

	/**
	 * The synchronous method declares no checked exception, but transport failures still reach
	 * onFailure.
	 */
	void isSessionExpired(AsyncCallback<Boolean> callback);
}
