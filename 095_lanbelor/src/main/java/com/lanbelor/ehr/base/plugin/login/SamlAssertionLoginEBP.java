/*
 * Exposes SAML, JWT, WS-Trust and STS login operations for one session by passing each call to the
 * SamlAssertionLoginHandler that the base plugin holds under HANDLER_NAME. The handler is looked
 * up again on every call. Most operations take an executor from the handler, run execBase with the
 * request, connection context and STLSoap, and cast the untyped result to the operation's response
 * type. The WS-Trust, logged-in-user, logout and session-timeout operations call handler methods
 * directly and need no cast. loginJwt is the one composite flow: it turns the JWT into an
 * assertion and then logs in with that assertion.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionLoginHandler;
import com.lanbelor.ehr.base.plugin.login.rest.JwtLoginRq;
import com.lanbelor.ehr.base.plugin.login.rest.JwtLoginRsp;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class SamlAssertionLoginEBP extends EhrBasePlugin<SamlAssertionLoginEBPCfg> implements SamlAssertionLoginEBPAccess {

    /**
     * Static descriptor shared by every plugin instance. It selects the SamlAssertionLoginEBPCfg
     * entry by class under EhrBaseService, uses the COB_ONLY resolver and has no default value.
     */
    private static final COBCfg<SamlAssertionLoginEBPCfg> ebpCobCfg = new COBCfg<SamlAssertionLoginEBPCfg>(new COBIteratorFilterClass(SamlAssertionLoginEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, SamlAssertionLoginEBPCfg.class, null, false,"SamlAssertionLoginPluginCfg");

    /**
     * Hands the session and the shared descriptor to EhrBasePlugin, which supplies the typed
     * configuration and the handler registry used below.
     */
    SamlAssertionLoginEBP(final EhrSessionBase session) throws Exception {
        super(session,ebpCobCfg);
    }

    @Override
    public String getPluginName() {
        // Uses the same constant under which SamlAssertionLoginEBPCfg registers its class
        // definition, so the plugin and its configuration share one name.
        return SamlAssertionLoginEBPCreator.PLUGIN_NAME;
        
    }

    /**
     * Nothing is cached, so every operation looks the handler up afresh. A handler of any other
     * type registered under this name fails here with a ClassCastException.
     */
    private SamlAssertionLoginHandler getPluginHandler() throws EhrException {
        return (SamlAssertionLoginHandler) getHandler(SamlAssertionLoginHandler.HANDLER_NAME);
    }

    @Override
    public AuthenticationRequestCreationResponse createAuthenticationRequest(final AuthenticationRequestCreationRequest aAuthenticationRequestCreationRequest, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException { 
        // The executor's execBase returns an untyped result. If the executor yields a different
        // response type, the cast fails with a ClassCastException rather than returning a wrong
        // object.
        return (AuthenticationRequestCreationResponse) getPluginHandler().createAuthenticationRequest().execBase(aAuthenticationRequestCreationRequest, connectionContext, stl);
    }

    @Override
    public AuthenticationResponseCreationResponse createAuthenticationResponse(final AuthenticationResponseCreationRequest aAuthenticationResponseCreationRequest, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
        return (AuthenticationResponseCreationResponse) getPluginHandler().createAuthenticationResponse().execBase(aAuthenticationResponseCreationRequest, connectionContext, stl); 
    }

    @Override
    public AssertionResponse requestAssertion(final AssertionRequest aAssertionRequest, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException { 
        return (AssertionResponse) getPluginHandler().requestAssertion().execBase(aAssertionRequest, connectionContext, stl);
    }
    
    @Override
    public AssertionResponse requestJWTAssertion(JWTAssertionRequest jwtAssertionRequest,
    		EhrBasePluginConnectionContext connectionContext,
    		STLSoap stl) throws EhrException {
        // Uses the same execBase pattern with the JWT executor, and returns an AssertionResponse
        // like requestAssertion does. loginJwt relies on this.
        return (AssertionResponse) getPluginHandler().requestJWTAssertion().execBase(jwtAssertionRequest, connectionContext, stl);
	}

    @Override
    public SpiritUserResponse loginIdentityAssertion(final IdentityAssertionLoginRequest aIdentityAssertionLoginRequest, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
        return (SpiritUserResponse) getPluginHandler().loginIdentityAssertion().execBase(aIdentityAssertionLoginRequest,connectionContext, stl);
    }
    
    @Override
    public JwtLoginRsp loginJwt(final JwtLoginRq request, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
        // The JWT is exchanged for an assertion of the token issuer, which then logs the user in.
        final AssertionResponse assertion = requestJWTAssertion(new JWTAssertionRequest(request.getJwtBase64(), null, null), connectionContext, stl);
        // Runs only if requestJWTAssertion returned without throwing. A null assertion would raise
        // a NullPointerException here. The SpiritUserResponse from the login is not used, and the
        // caller always gets an empty JwtLoginRsp.
        loginIdentityAssertion(new IdentityAssertionLoginRequest(assertion.getAssertionBase64()), connectionContext, stl);
        return new JwtLoginRsp();
    }

    @Override
    public SpiritUserResponse loginWSTrust(final SpiritWSTrustLoginRequest aSpiritWSTrustLoginRequest, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
    	// Unlike the execBase operations, the handler method is already typed, so no cast is
    	// needed.
    	return getPluginHandler().loginWSTrust(aSpiritWSTrustLoginRequest,connectionContext, stl);
    }
    
    @Override
    public WSTrustResponse requestWSTrust(final WsTrustRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
    	return getPluginHandler().requestWSTrust(request, connectionContext, stl);
    }
    
    @Override
    public SpiritUserResponse getLoggedInUser(final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException { 
    	return getPluginHandler().getLoggedInUser(connectionContext,stl);
    }

    @Override
	public void logout(final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
		getPluginHandler().logout(connectionContext, stl);
	}

	@Override
	public ArtifacteIdExtractionResponse artifacteIdExtraction(
			ArtifacteIdExtractionRequest artifacteIdExtractionRequest,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap stl) throws EhrException {
        // This executor comes from getArtifacteIdExtractionExec rather than a method named after
        // the operation.
        return (ArtifacteIdExtractionResponse) getPluginHandler().getArtifacteIdExtractionExec().execBase(artifacteIdExtractionRequest, connectionContext, stl);
	}

	@Override
	public WaitForSessionTimeoutResponse waitForSessionTimeout(final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
		return getPluginHandler().waitForSessionTimeout(connectionContext, stl);
	}
	
	@Override
	public STSResponse requestSTS(final STSRequest request, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {
		return (STSResponse) getPluginHandler().requestSTS().execBase(request, connectionContext, stl);
	}

	@Override
	public SamlAssertionLoginEBPCfg getConfiguration() throws EhrException {
		// Returns the handler's configuration object rather than reading one through ebpCobCfg in
		// this class.
		return getPluginHandler().getConfiguration();
	}
	
	
}
