/*
 * Runs one REST operation: parses the JSON request body into typeRq with Gson, passes it to the
 * subclass's _execute, and writes the returned response object as JSON. Any exception is caught. A
 * response of typeRsp is created if none exists, and a missing-session or login-problem message
 * maps to error code "0001.004" with status 403. Every other message maps to "0001.0001" with
 * status 500. A small JSON object carrying the first error code is written. Subclasses reach the
 * caller's session and plugin through getEhrSession and getEBP.
 */
package com.lanbelor.ehr.base.rest;

import com.google.gson.Gson;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.rest.UtilJwtToAssertionConverter;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrAsyncSession;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.translog.soap.STLSoapSysOut;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class SpiritRestServiceExecuter<T, RQ extends EhrRequestBase, RSP extends EhrResponseBase> {

    protected String pluginName;
    protected Class<RQ> typeRq;
    protected Class<RSP> typeRsp;
    /**
     * When true, execute checks the request's JWT before the body is read.
     */
    protected boolean validateJwt = false;


    public SpiritRestServiceExecuter(String pluginName,
                                     Class<RQ> typeRq,
                                     Class<RSP> typeRsp) {
        this(pluginName, typeRq, typeRsp, false);
    }


    public SpiritRestServiceExecuter(String pluginName,
                                     Class<RQ> typeRq,
                                     Class<RSP> typeRsp,
                                     boolean validateJwt) {
        this.pluginName = pluginName;
        this.typeRq = typeRq;
        this.typeRsp = typeRsp;
        this.validateJwt = validateJwt;
    }


    /**
     * rq is null when typeRq is null, and a null return makes execute write no body.
     */
    protected abstract RSP _execute(RQ rq, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws EhrException;


    @SuppressWarnings("unchecked")
    protected T getEBP(HttpServletRequest request, HttpServletResponse response) throws EhrException {
        // The cast is unchecked, so a plugin of the wrong type only fails with a
        // ClassCastException where the caller uses the result.
        return (T) getEhrSession(request, response).getPluginAccess(pluginName);
    }


    /**
     * Returns the EhrSessionBase for the session associated with the specified HttpServletRequest.
     * If the requesting session is an EhrAsyncSession it will be an error because
     * EhrAsyncSession may not be used during usr-calls.
     *
     * @throws EhrException if there is no EhrSessionBase or if the EhrSession is a EhrAsyncSession
     */
    protected EhrSessionBase getEhrSession(HttpServletRequest request, HttpServletResponse response) throws EhrException {
        // getSession() creates a new HTTP session if none exists; such a session has no EHR
        // session, so the lookup below fails.
        String sessionId = request.getSession().getId();
        EhrSessionBase session = EhrApplication.getInstance().getEhrSession(sessionId);
        if (session == null) {
            // execute matches this exact message text to answer with 403, so the prefix and suffix
            // must stay in step with that check.
            throw new EhrException(EhrExceptionCode.GWT_REMOTING, "Session for id '" + sessionId + "' does not exist");
        } else if (session instanceof EhrAsyncSession) {
            throw new EhrException(EhrExceptionCode.SECURITY, "EhrAsyncSession may not be used during usr-calls");
        } else {
            return session;
        }
    }


    protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
        return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request, servletContext);
    }


    public RSP execute(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws EhrException, IOException {
        RSP rsp = null;
        int statusCode = 500;
        try {
            // Any exception from the JWT check goes to the catch below like any other failure.
            if (this.validateJwt) {
                UtilJwtToAssertionConverter.validateJwt(UtilJwtToAssertionConverter.getToken(request), new STLSoapSysOut());
            }
            Gson gson = createGson();
            RQ rq = null;
            if (typeRq != null) {
                rq = gson.fromJson(request.getReader(), typeRq);
            }
            rsp = _execute(rq, request, response, servletContext);
            // With a null response nothing is written and no status is set here.
            if (rsp != null) {
                response.setContentType("application/json");
                PrintWriter pw = response.getWriter();
                gson.toJson(rsp, pw);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // rsp is non-null here only when the failure came after _execute returned, e.g. while
            // writing; its existing errors are then reported and the status stays 500.
            if (rsp == null) {
                try {
                    // Class.newInstance needs an accessible no-argument constructor in typeRsp.
                    rsp = typeRsp.newInstance();
                } catch (InstantiationException e2) {
                    e2.printStackTrace();
                } catch (IllegalAccessException e3) {
                    e3.printStackTrace();
                }
                String exceptionMessage = e.getMessage();
                // A null or blank message adds no error, so errorCode stays null and the body
                // becomes {"error":"null"}.
                if ((exceptionMessage != null) && (!exceptionMessage.trim().isEmpty())) {
                    if (((exceptionMessage.startsWith("Session for id '")) && (exceptionMessage.endsWith("' does not exist")))
                            || (exceptionMessage.equalsIgnoreCase("There was a problem with the login"))) {
                        UtilEhrResponseDetail.addError(rsp, "0001.004");
                        statusCode = 403; //+++http_forbidden
                    } else {
                        UtilEhrResponseDetail.addError(rsp, "0001.0001");
                        statusCode = 500;
                    }
                }
            }

            String errorCode = null;
            if (UtilEhrResponseDetail.hasErrors(rsp)) {
                errorCode = (String) UtilEhrResponseDetail.getErrors(rsp).get(0);
            }
            // For a missing session this yields {"error":"0001.004"}.
            String errorCodeToReturn = "{\"error\":\"" + errorCode + "\"}";
            response.setStatus(statusCode);
            PrintWriter pw = response.getWriter();
            pw.write(errorCodeToReturn);

        }
        // Errors are reported through the HTTP response, so on the error path the built response
        // object is returned rather than an exception being thrown.
        return rsp;
    }


    protected Gson createGson() {
        return SpiritGsonBuilder.create();
    }

}
