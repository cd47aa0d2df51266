package com.lanbelor.ehr.base.plugin.login.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
 * The RPC service of the SAML assertion log-in (SamlAssertionLoginEBP): SAML authentication request and
 * response, the log-in with an identity assertion, the logged-in user, the log-out, the SAML artifact of
 * a page URL, the wait for the session's end. The path is resolved against the GWT module base URL.
 */
@RemoteServiceRelativePath("EhrRS_SamlAssertionLogin")
public interface EhrRS_SamlAssertionLogin extends RemoteService
{
	AuthenticationRequestCreationResponse createAuthenticationRequest(AuthenticationRequestCreationRequest rq) throws Exception;

	AuthenticationResponseCreationResponse createAuthenticationResponse(AuthenticationResponseCreationRequest rq) throws Exception;

	SpiritUserResponse login(IdentityAssertionLoginRequest loginRequest) throws Exception;

	SpiritUserResponse getLoggedInUser() throws Exception;

	void logout() throws Exception;

	ArtifacteIdExtractionResponse extractArtifactId(ArtifacteIdExtractionRequest rq) throws Exception;

	WaitForSessionTimeoutResponse waitForSessionTimeout() throws Exception;

	Boolean isSessionExpired();

	public static class Util
	{
		private static EhrRS_SamlAssertionLoginAsync instance;

		public static EhrRS_SamlAssertionLoginAsync getInstance()
		{
			if (instance == null)
			{
				instance = (EhrRS_SamlAssertionLoginAsync) GWT.create(EhrRS_SamlAssertionLogin.class);
			}

			return instance;
		}
	}
}
