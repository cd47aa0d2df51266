/*
 * Declares the operations of the SAML/WS-Trust/JWT log-in plugin. Each operation takes its request
 * object, the caller's EhrBasePluginConnectionContext and an STLSoap log, and reports failure as
 * EhrException. The two default methods reach the same implementations by passing null for the
 * missing context, and in logout() also for the log. Implementations must therefore accept a null
 * context on the identity assertion log-in, and a null context and log on the log-out.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.AssertionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSResponse;
import com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustResponse;
import com.lanbelor.ehr.base.plugin.login.data.WaitForSessionTimeoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.plugin.login.rest.JwtLoginRq;
import com.lanbelor.ehr.base.plugin.login.rest.JwtLoginRsp;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The SAML/WS-Trust/JWT log-in plugin (SamlAssertionLoginEBP): SAML authentication requests and
 * responses, assertions of the token issuer (also for a JWT) and of the STS, the log-in of the
 * session's user with an identity assertion, a JWT or WS-Trust, the logged-in user, the log-out, the
 * SAML artifact resolution and the wait for the session's end.
 */
public interface SamlAssertionLoginEBPAccess extends EhrBasePluginAccess
{
	/**
	 * Builds the SAML authentication request from the given creation request. The result comes
	 * back as its own response type.
	 */
	public AuthenticationRequestCreationResponse createAuthenticationRequest(AuthenticationRequestCreationRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Counterpart of createAuthenticationRequest for the SAML authentication response.
	 */
	public AuthenticationResponseCreationResponse createAuthenticationResponse(AuthenticationResponseCreationRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Returns an AssertionResponse. requestJWTAssertion returns the same type, so callers can
	 * handle both results alike.
	 */
	public AssertionResponse requestAssertion(AssertionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Takes a JWTAssertionRequest but answers with the same AssertionResponse as requestAssertion.
	 */
	public AssertionResponse requestJWTAssertion(JWTAssertionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Returns a SpiritUserResponse, the same type that loginWSTrust and getLoggedInUser return.
	 */
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * The log-in without connection context (a caller outside the web application, e.g. a susi handler).
	 */
	public default SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, STLSoap stl) throws EhrException {
		// Delegates with a null connection context, keeping the caller's log.
		return loginIdentityAssertion(request, null, stl);
	}

	/**
	 * The only log-in with its own request and response types from the rest package, instead of a
	 * SpiritUserResponse.
	 */
	public JwtLoginRsp loginJwt(JwtLoginRq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Logs in from a SpiritWSTrustLoginRequest and returns the user. requestWSTrust returns the
	 * raw WSTrustResponse instead.
	 */
	public SpiritUserResponse loginWSTrust(SpiritWSTrustLoginRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Returns a WSTrustResponse, not a user.
	 */
	public WSTrustResponse requestWSTrust(WsTrustRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Takes no request object, only the context and the log.
	 */
	public SpiritUserResponse getLoggedInUser(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Returns nothing, so failure shows only as an EhrException.
	 */
	public void logout(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * The log-out without connection context and caller's log (the call keeps its own log).
	 */
	public default void logout() throws EhrException {
		// Passes null for both the connection context and the log.
		logout(null, null);
	}

	/**
	 * Resolves the artifact of the request's URL into the patient and document named in
	 * ArtifacteIdExtractionResponse.
	 */
	public ArtifacteIdExtractionResponse artifacteIdExtraction(ArtifacteIdExtractionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Takes no request object, only the context and the log.
	 */
	public WaitForSessionTimeoutResponse waitForSessionTimeout(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Sends an STSRequest and returns its STSResponse.
	 */
	public STSResponse requestSTS(STSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

	/**
	 * Needs neither context nor log. It returns the plugin's SamlAssertionLoginEBPCfg.
	 */
	public SamlAssertionLoginEBPCfg getConfiguration() throws EhrException;
}
