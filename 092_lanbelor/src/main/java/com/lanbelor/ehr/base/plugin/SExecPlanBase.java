/*
 * Defines the three-step plan that SHandlerExecBase.execInt runs for each handler call.
 * beforeRequest prepares and returns the log, doRequest produces the response, and afterRequest
 * runs in execInt's finally block even when an earlier step threw. The plan holds the handler and
 * the method name, and getLogStr puts both into its log strings. Shared helpers give subclasses
 * guard checks that fail with PLUGIN_EXECUTE, and a routine that copies connection details into
 * the STLSoap log.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrApplicationException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.soap.STLSoap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SExecPlanBase<A, B, C> {
    protected static final Logger LOGGER = LogManager.getLogger(SExecPlanBase.class);
    /**
     * May be null. getLogStr tolerates that, while checkHandlerAndPluginNotNull turns it into an
     * EhrException.
     */
    EhrBasePluginHandler<?> handler = null;
    String methodName = null;

    SExecPlanBase(EhrBasePluginHandler<?> handler, String methodName) {
        this.handler = handler;
        this.methodName = methodName;
    }

    SExecPlanBase(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        this.handler = handler;
        // Stores the constant's name(), so a constant FOO logs as method= FOO. A null enum throws
        // NullPointerException here.
        this.methodName = methodName.name();
    }

    abstract STLSoap beforeRequest(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    /**
     * Receives the exec object so the plan can hand the actual work to that object's doRequest.
     */
    abstract A doRequest(SHandlerExecBase<A, B, C> execBase, B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception;

    abstract void afterRequest(A rsp, B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    void checkLicense() throws EhrApplicationException {

    }

    /**
     * @throws EhrException if the handler or its plugin is null
     */
    void checkHandlerAndPluginNotNull() throws EhrException {
        // The handler is checked first because reading the plugin of a null handler would throw
        // NullPointerException instead of the coded exception.
        if (handler == null)
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "HANDLER_IS_NULL for " + getClass().getName());

        if (handler.getPlugin() == null)
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "PLUGIN_IS_NULL for " + getClass().getName());
    }

    /**
     * @throws EhrException if the plugin has no session
     */
    void checkSessionNotNull() throws EhrException {
        // Assumes checkHandlerAndPluginNotNull has already passed. On a null handler or plugin
        // this line throws NullPointerException.
        if (handler.getPlugin().getSession() == null)
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "SESSION_IS_NULL for " + getClass().getName());
    }

    String getLogStr() {
        // The string degrades by what is missing. With no plugin, the plugin part becomes
        // !!PluginIsNull!!, and with no handler, both the handler and plugin parts become markers.
        // This lets the string be built before any null check has run.
        if (handler != null && handler.getPlugin() != null)
            return "method= " + methodName
                    + ", handler= " + handler.getHandlerName()
                    + ", plugin= " + handler.getPlugin().getPluginName()
                    + ", app= " + EhrApplication.getApplicationName();
        else if (handler != null)
            return "method= " + methodName
                    + ", handler= " + handler.getHandlerName()
                    + ", plugin= " + "!!PluginIsNull!!"
                    + ", app= " + EhrApplication.getApplicationName();
        else
            return "method= " + methodName
                    + ", handler= " + "!!HandlerIsNull!!"
                    + ", plugin= " + "!!PluginIsNull!!"
                    + ", app= " + EhrApplication.getApplicationName();
    }

    /**
     * Write the {@link EhrBasePluginConnectionContext} to the {@link STLSoap}
     * @param connectionContext
     * @param t
     */
    protected void logConnectionContext(EhrBasePluginConnectionContext connectionContext, STLSoap t) {
        // A null context only records a note, but t itself must not be null.
        if(connectionContext != null) {
            t.info("HttpSessionId: " + connectionContext.getSessionId());
            t.info("UserAgent: " + connectionContext.getUserAgent());
            t.info("Webservice: " + connectionContext.isWebservice());

            if(connectionContext.isWebservice()) {
                // The SOAP body is attached only for webservice calls that have request logging on
                // and a non-null body. With logging off, only a debug note is written.
                if(connectionContext.isLogSoapRequest()) {
                    String soapRequest = connectionContext.getSoapRequest();
                    if(soapRequest != null) {
                        t.addRequestContent(new STLContentString(connectionContext.getSoapRequest(),
                                "SOAP-Request"));
                    }
                } else {
                    if(t.shouldLogDebug()) {
                        t.debug("SOAP-Request: logging disabled");
                    }
                }
            }

            connectionContext.setStl(t);
        } else {
            t.info("No ConnectionContext to log available");
        }
    }
}
