/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * The code of a handler of the security module's services: classLoaded() once, then execute(trans)
 * for each transaction that reaches it.
 */
public abstract class SOAPExecutionHandler<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {
}
