/*
 * Variant of the receiver that sends the servlet path, which doPost stored as "qp:target", as the
 * fourth argument of the JWT assertion request, where it is logged as the role. For example, a
 * request mapped at "/Nurse" produces the role "Nurse".
 */
package com.lanbelor.ehr.base.plugin.login.servlet;

import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class ParameterReceiverServicePathRole extends ParameterReceiverService
{
    //*************************************************************
    // CallBacks
    //*************************************************************

    @Override
    protected JWTAssertionRequest createJwtAssertionRequest(HttpServletRequest request, HttpServletResponse response, EhrSessionBase baseSession, HttpSession httpSession, String base64JWT, STLSoap log)
    {
        if (log.shouldLogInfo())
        {
            log.info("Use the Servlet-Path/Context/Target as Role for the JwtAssertionRequest");
        }

        String sessionAttributeNameTarget = PREFIX_QUERY_PARAMETER + ":" + PARAMETER_NAME_TARGET;

        if (log.shouldLogDebug())
        {
            log.debug("Get Session-Attribute: " + sessionAttributeNameTarget);
        }

        // Reads the value doPost stored just before calling this hook; doPost always sets it from
        // the servlet path, so a target request parameter never wins here.
        String context = (String) httpSession.getAttribute(sessionAttributeNameTarget);

        if (log.shouldLogDebug())
        {
            log.debug("Found Session-Attribute: " + context);
        }

        if (log.shouldLogInfo())
        {
            log.info("Using Role: " + context);
        }

        // The context is an empty string when the servlet path is empty, and it is passed on
        // unchanged in that case.
        JWTAssertionRequest jwtAssertionRequest = new JWTAssertionRequest(base64JWT, null, null, context);

        return jwtAssertionRequest;
    }
}
