package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.EhrSessionBaseRequestValidationListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

/**
 * The session plan of {@link SExecPlanSessionNoRqValidation} that also validates the request: a
 * request that carries a state id (the session id a response of the session handed back) must carry
 * the id of the plugin's session. The session's validation listeners are told before and after.
 *
 * @param <A> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardResponse}.
 * @param <B> For instance {@link com.lanbelor.ehr.shared.transfer.base.StandardRequest}.
 * @param <C> For instance Visit.
 */
public class SExecPlanSessionRqValidation<A extends EhrResponseBase, B extends TransferObjBase, C>
        extends SExecPlanSessionNoRqValidation<A, B, C> {
    public SExecPlanSessionRqValidation(EhrBasePluginHandler<?> handler, String methodName) {
        super(handler, methodName);
    }

    public SExecPlanSessionRqValidation(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(handler, methodName);
    }

    /**
     * @throws EhrException if the request carries the state id of another session
     */
    @Override
    STLSoap beforeRequest(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        t = super.beforeRequest(rq, usrObj, connectionContext, t);

        EhrSessionBase session = handler.getPlugin().getSession();
        List<EhrSessionBaseRequestValidationListener> listeners = session.listSessionListenersValidateRequest();
        for (EhrSessionBaseRequestValidationListener listener : listeners)
            listener.beforeValidateRequest(session, false, rq, t);

        String sessId = session.getSessionId();
        if (rq != null && rq.getStateID() != null && !rq.getStateID().equals(sessId))
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "request of another session (stateID= " + rq.getStateID() + ") for " + getLogStr());

        for (EhrSessionBaseRequestValidationListener listener : listeners)
            listener.afterValidateRequest(session, false, rq, t);

        return t;
    }
}
