package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Executer of one handler method: a call without request that returns nothing. A handler creates one per method, as anonymous subclass
 * implementing exec, and its plugin runs it with execBase: the call runs through the exec plan (session
 * checks, request and response in the transaction log, audit) with its own transaction log, added to the
 * caller's log when one is given.
 */
public abstract class SHandlerExec extends SHandlerExecBase<EhrResponseBase, TransferObjBase, Object> {

    public SHandlerExec(EhrBasePluginHandler<?> handler, String methodName) {
        super(new SExecPlanSessionNoRqValidation<EhrResponseBase, TransferObjBase, Object>(handler, methodName));
    }

    public SHandlerExec(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(new SExecPlanSessionNoRqValidation<EhrResponseBase, TransferObjBase, Object>(handler, methodName));
    }

    public SHandlerExec(SExecPlanBase<EhrResponseBase, TransferObjBase, Object> execPlan) {
        super(execPlan);
    }

    /**
     * The handler method's work.
     */
    protected abstract void exec(STLSoap t) throws Exception;

    /**
     * The work with the caller's connection context; without an override the same as exec without it.
     */
    protected void exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        exec(t);
    }

    public void execBase(STLSoap t) throws EhrException {
        execInt(null, null, null, t);
    }

    public void execBase(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        execInt(null, null, connectionContext, t);
    }

    @Override
    EhrResponseBase doRequest(TransferObjBase rq, Object usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        exec(connectionContext, t);
        return null;
    }
}
