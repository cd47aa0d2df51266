/*
 * Serves logout requests by destroying the session named in the request. The SessionManager is
 * created in classLoaded and must exist before processRequest runs.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.sessionmessageinput.LogoutRequest;
import com.lanbelor.ipack.ws._4060.sessionmessageoutput.LogoutResponse;
import com.lanbelor.mdr.handler.ipack.common.SessionManager;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

public class SessionLogoutServiceHandler extends SessionServiceHandler<LogoutRequest, LogoutResponse> {

    private SessionManager sessionManager = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // null is passed in place of a SessionManagerConfiguration. This handler only calls
        // destroySession on the manager.
        sessionManager = new SessionManager(null, handler().buildCfgHierarchyInfo(), sessionCacheProvider);
    }

    @Override
    protected void processRequest(LogoutRequest request, LogoutResponse response, SusiSoapTransactionInstance trans)
            throws Exception {
        // The session id is passed on as received, with no null check at this level.
        sessionManager.destroySession(request.getSessionId(), trans);
    }

    @Override
    protected LogoutResponse createResponse() {
        LogoutResponse ret = new LogoutResponse();
        // As with login, the status starts as an empty AdapterResponse.
        ret.setStatus(new AdapterResponse());
        return ret;
    }
}
