package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Executer of one handler method: a call with a caller object (user, stream, request of its own kind) that returns a response. A handler creates one per method, as anonymous subclass
 * implementing exec, and its plugin runs it with execBase: the call runs through the exec plan (session
 * checks, request and response in the transaction log, audit) with its own transaction log, added to the
 * caller's log when one is given.
 */
public abstract class SHandlerExecRspUsrObj<A extends EhrResponseBase, C> extends SHandlerExecBase<A, TransferObjBase, C> {

    public SHandlerExecRspUsrObj(EhrBasePluginHandler<?> handler, String methodName) {
        super(new SExecPlanSessionNoRqValidation<A, TransferObjBase, C>(handler, methodName));
    }

    public SHandlerExecRspUsrObj(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(new SExecPlanSessionNoRqValidation<A, TransferObjBase, C>(handler, methodName));
    }

    public SHandlerExecRspUsrObj(SExecPlanBase<A, TransferObjBase, C> execPlan) {
        super(execPlan);
    }

    /**
     * The handler method's work.
     */
    protected abstract A exec(C usrObj, STLSoap t) throws Exception;

    /**
     * The work with the caller's connection context; without an override the same as exec without it.
     */
    protected A exec(C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(usrObj, t);
    }

    public A execBase(C usrObj, STLSoap t) throws EhrException {
        return execInt(null, usrObj, null, t);
    }

    public A execBase(C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return execInt(null, usrObj, connectionContext, t);
    }

    @Override
    A doRequest(TransferObjBase rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(usrObj, connectionContext, t);
    }
}
