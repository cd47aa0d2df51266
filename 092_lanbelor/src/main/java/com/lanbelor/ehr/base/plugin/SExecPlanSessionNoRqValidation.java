/*
 * Runs a handler call that needs a live plugin session. beforeRequest checks the handler, plugin,
 * license and session, then records session, user and request details in the log. doRequest passes
 * the work to the exec object, and afterRequest stamps the session id onto the response and logs
 * it. Request, response and trace output for the handler named AffinityDomainHandler is kept out
 * of the log. No step inspects the contents of the request.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.plugin.util.UtilEhrBasePlugin;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;

/**
 *
 * @param <A> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardResponse}.
 * @param <B> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardRequest}.
 * @param <C> For instance Visit.
 */
public class SExecPlanSessionNoRqValidation<A extends EhrResponseBase, B extends TransferObjBase, C>
        extends SExecPlanBase<A, B, C> {
    public SExecPlanSessionNoRqValidation(EhrBasePluginHandler<?> handler, String methodName) {
        super(handler, methodName);
    }

    public SExecPlanSessionNoRqValidation(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(handler, methodName);
    }

    /**
     * @throws EhrException
     */
    @Override
    STLSoap beforeRequest(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // These checks must run in this order and before the session is read below, so that a
        // missing handler, plugin or session surfaces as PLUGIN_EXECUTE rather than
        // NullPointerException.
        checkHandlerAndPluginNotNull();
        checkLicense();
        checkSessionNotNull();

        // log before request output
        t.info("EhrSessionId: " + handler.getPlugin().getSession().getSessionId());
        logConnectionContext(connectionContext,t);

        UtilEhrBasePlugin.setUserAndOrgForStl(handler.getPlugin().getSession(), t);

        if (t.shouldLog().debug())
            t.debug("SExecPlanSessionNoRqValidation.beforeRequest: start execute " + getLogStr());

        // The inner if has no braces but belongs to this condition. The request is added only at
        // info level, for handlers other than AffinityDomainHandler, and only when rq is non-null.
        if (t.shouldLog().info() &&
                // the request of the AffinityDomainHandler is not logged
                !handler.getHandlerName().equals("AffinityDomainHandler"))
            if (rq != null)
                t.addRequestContent(new STLContentObjToString(rq, "EhrBaseCall-RQ"));

        if (t.shouldLog().trace() &&
                !handler.getHandlerName().equals("AffinityDomainHandler"))
            t.trace("SExecPlanSessionNoRqValidation.beforeRequest: SessionProperties= " + handler.getPropHolder().toString());

        return t;
    }

    /**
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    @Override
    A doRequest(SHandlerExecBase<A, B, C> execBase, B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        // Delegates to the exec object's doRequest. Exceptions pass through unchanged to execInt,
        // which logs them and rethrows them as EhrException.
        return execBase.doRequest(rq, usrObj, connectionContext, t);
    }

    /**
     * @throws EhrException
     */
    @Override
    void afterRequest(A rsp, B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // With no log, a null response is accepted silently, but a non-null response counts as an
        // inconsistent state and is rejected.
        if (t == null) {
            if (rsp != null) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "found NULL STL but RSP NOT NULL");
            } else
                return;
        }
        try {
            if (rsp != null) {
                String sessId = handler.getPlugin().getSession().getSessionId();
                // The response carries the session id as its state id, so the caller receives it
                // with every result.
                rsp.setStateID(sessId);

                if (!handler.getHandlerName().equals("AffinityDomainHandler")) {
                    t.addResponseContent(new STLContentObjToString(rsp, "EhrBaseCall-RSP"));

                    if (t.shouldLog().debug()) {
                    }
                }
            }
        } finally {
            // Placed in finally so the end-of-execute debug line is written even if reading the
            // session or adding the response content threw.
            if (t.shouldLog().debug())
                t.debug("SExecPlanSessionNoRqValidation.afterRequest: finished execute " + getLogStr());

            if (t.shouldLog().trace() &&
                    !handler.getHandlerName().equals("AffinityDomainHandler")) {
                // A missing property holder is logged as a marker line instead of its contents.
                if (handler.getPropHolder() != null)
                    t.trace("SExecPlanSessionNoRqValidation.afterRequest: SessionProperties= " + handler.getPropHolder().toString());
                else
                    t.trace("SExecPlanSessionNoRqValidation.afterRequest: SessionPropHolder == NULL");
            }
        }
    }
}
