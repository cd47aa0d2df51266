/*
 * Serves login requests by creating a session and returning its id and OIDs. classLoaded builds
 * the SessionManager once, so it must have run before processRequest, which would otherwise
 * dereference a null manager. Request parsing and marshalling come from the SessionServiceHandler
 * chain.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LoginRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LoginResponse;
import com.lanbelor.mdr.handler.ipack.common.CreateSessionRequest;
import com.lanbelor.mdr.handler.ipack.common.CreateSessionResponse;
import com.lanbelor.mdr.handler.ipack.common.SessionManager;
import com.lanbelor.mdr.handler.ipack.common.SessionManagerConfiguration;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

public class SessionLoginServiceHandler extends SessionServiceHandler<LoginRequest, LoginResponse> {

    private SessionManager sessionManager = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        SessionManagerConfiguration configuration = new SessionManagerConfiguration(handler());
        // The manager gets the handler's configuration, the configuration hierarchy info and the
        // inherited session cache provider.
        sessionManager = new SessionManager(configuration, handler().buildCfgHierarchyInfo(), sessionCacheProvider);
    }

    @Override
    protected void processRequest(LoginRequest request, LoginResponse response, SusiSoapTransactionInstance trans)
            throws Exception {

        // CreateSessionRequest throws IllegalArgumentException when the request or its context is
        // null, so such requests fail before createSession runs.
        CreateSessionResponse createSessionResponse = sessionManager.createSession(new CreateSessionRequest(request), trans);
        response.setSessionId(createSessionResponse.getSessionId());
        // getOids() must be non-null here, or the call to toOIDs fails with a
        // NullPointerException.
        response.setOid(createSessionResponse.getOids().toOIDs());
    }

    @Override
    protected LoginResponse createResponse() {
        LoginResponse ret = new LoginResponse();
        // The response starts with an empty status object rather than a null one.
        ret.setStatus(new AdapterResponse());
        return ret;
    }
}
