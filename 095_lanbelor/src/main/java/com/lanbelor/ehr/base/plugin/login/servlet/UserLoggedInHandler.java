/*
 * Redirects only when the request's EHR session has no logged-in user. It looks up the EHR session
 * by the HTTP session id, asks the SAML login plugin for the current user, and calls the inherited
 * SAML redirect logic when that user is null or when the plugin reports one of two specific "not
 * logged in" errors. If no EHR session exists for the id, no redirect is sent.
 */
package com.lanbelor.ehr.base.plugin.login.servlet;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;

public class UserLoggedInHandler extends SAMLReceiverRedirectHandler {

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
        trans.stl().info("UserLoggedInHandler-execute");
        HttpServletRequest request = trans.data().httpRq();
        String session = request.getSession().getId();
        // The lookup key is the servlet session id; when the EHR application holds no session
        // under it, the handler skips the redirect and only returns CONTINUE.
        EhrSessionBase ehrSession = EhrApplication.getInstance().getEhrSession(session);
        trans.stl().debug("Found Session: "+ ehrSession);
        if ( ehrSession != null ) {
            try {
                SamlAssertionLoginEBPAccess ebpAccess = (SamlAssertionLoginEBPAccess)ehrSession.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
                SpiritUserResponse loggedInUser = ebpAccess.getLoggedInUser( EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(trans.data()), (STLSoap) trans.stl() );
                // A null user means nobody is logged in, so the parent sets the session cookie and
                // sends the redirect; a non-null user leaves the response unchanged.
                if ( loggedInUser == null ) {
                    super.execute(trans);
                }
            } catch ( EhrException e ) {
                String message = e.getMessage();
                // These two exception texts are treated as "not logged in" and lead to the
                // redirect. Any other EhrException, with or without a message, becomes a
                // GenericProcessingException. The match depends on the exact wording of those
                // messages.
                if (message != null && (message.contains("No User is logged in session") ||
                        (message.startsWith("Session for id '") && message.endsWith("' does not exist")))) {
                    super.execute(trans);
                } else {
                    throw new SException(SExceptionInfoEHB.GenericProcessingException, "UserLoggedInHandler", e);
                }
            }
        }

        // The parent's return value is discarded, so this is returned whether or not a redirect
        // was sent.
        return HandlerTerminationCondition.CONTINUE;
    }

}
