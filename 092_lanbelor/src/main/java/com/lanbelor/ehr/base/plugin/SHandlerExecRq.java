package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Executer of one handler method: a call with a request that returns nothing. A handler creates one per method, as anonymous subclass
 * implementing exec, and its plugin runs it with execBase: the call runs through the exec plan (session
 * checks, request and response in the transaction log, audit) with its own transaction log, added to the
 * caller's log when one is given.
 */
public abstract class SHandlerExecRq<B extends TransferObjBase> extends SHandlerExecBase<EhrResponseBase, B, Object> {

    public SHandlerExecRq(EhrBasePluginHandler<?> handler, String methodName) {
        super(new SExecPlanSessionNoRqValidation<EhrResponseBase, B, Object>(handler, methodName));
    }

    /**
     * With touchSession false a call does not restart the session's timeout (e.g. checks of a monitor).
     */
    public SHandlerExecRq(EhrBasePluginHandler<?> handler, String methodName, boolean touchSession) {
        this(handler, methodName);
        this.touchSession = touchSession;
    }

    public SHandlerExecRq(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(new SExecPlanSessionNoRqValidation<EhrResponseBase, B, Object>(handler, methodName));
    }

    public SHandlerExecRq(SExecPlanBase<EhrResponseBase, B, Object> execPlan) {
        super(execPlan);
    }

    /**
     * The handler method's work.
     */
    protected abstract void exec(B rq, STLSoap t) throws Exception;

    /**
     * The work with the caller's connection context; without an override the same as exec without it.
     */
    protected void exec(B rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        exec(rq, t);
    }

    public void execBase(B rq, STLSoap t) throws EhrException {
        execInt(rq, null, null, t);
    }

    public void execBase(B rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        execInt(rq, null, connectionContext, t);
    }

    @Override
    EhrResponseBase doRequest(B rq, Object usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        exec(rq, connectionContext, t);
        return null;
    }
}
