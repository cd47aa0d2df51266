package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Executer of one handler method: a call with a request and a caller object (user, listener, callback) that returns a response. A handler creates one per method, as anonymous subclass
 * implementing exec, and its plugin runs it with execBase: the call runs through the exec plan (session
 * checks, request and response in the transaction log, audit) with its own transaction log, added to the
 * caller's log when one is given.
 */
public abstract class SHandlerExecRspRqUsrObj<A extends EhrResponseBase, B extends TransferObjBase, C> extends SHandlerExecBase<A, B, C> {

    public SHandlerExecRspRqUsrObj(EhrBasePluginHandler<?> handler, String methodName) {
        super(new SExecPlanSessionNoRqValidation<A, B, C>(handler, methodName));
    }

    public SHandlerExecRspRqUsrObj(EhrBasePluginHandler<?> handler, Enum<?> methodName) {
        super(new SExecPlanSessionNoRqValidation<A, B, C>(handler, methodName));
    }

    public SHandlerExecRspRqUsrObj(SExecPlanBase<A, B, C> execPlan) {
        super(execPlan);
    }

    /**
     * The handler method's work.
     */
    protected abstract A exec(B rq, C usrObj, STLSoap t) throws Exception;

    /**
     * The work with the caller's connection context; without an override the same as exec without it.
     */
    protected A exec(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(rq, usrObj, t);
    }

    public A execBase(B rq, C usrObj, STLSoap t) throws EhrException {
        return execInt(rq, usrObj, null, t);
    }

    public A execBase(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return execInt(rq, usrObj, connectionContext, t);
    }

    @Override
    A doRequest(B rq, C usrObj, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return exec(rq, usrObj, connectionContext, t);
    }
}
