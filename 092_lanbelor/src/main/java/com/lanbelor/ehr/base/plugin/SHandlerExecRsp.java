package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Executer of one handler method: a call without request that returns a response. A handler creates one per method, as anonymous subclass
 * implementing exec, and its plugin runs it with execBase: the call runs through the exec plan (session
 * checks, request and response in the transaction log, audit) with its own transaction log, added to the
 * caller's log when one is given.
 */
public abstract class SHandlerExecRsp<A extends EhrResponseBase> extends SHandlerExecBase<A, TransferObjBase, Object> {

    public SHandlerExecRsp(EhrBasePluginHandler<?> handler, String methodName) {
        super(new SExecPlanSessionNoRqValidation<A, TransferObjBase, Object>(handler, methodName));
    }

    public SHandlerExecRsp(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(new SExecPlanSessionNoRqValidation<A, TransferObjBase, Object>(handler, methodName));
    }

    public SHandlerExecRsp(SExecPlanBase<A, TransferObjBase, Object> execPlan) {
        super(execPlan);
    }

    /**
     * The handler method's work.
     */
    protected abstract A exec(STLSoap t) throws Exception;

    /**
     * The work with the caller's connection context; without an override the same as exec without it.
     */
    protected A exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(t);
    }

    public A execBase(STLSoap t) throws EhrException {
        return execInt(null, null, null, t);
    }

    public A execBase(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return execInt(null, null, connectionContext, t);
    }

    @Override
    A doRequest(TransferObjBase rq, Object usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(connectionContext, t);
    }
}
