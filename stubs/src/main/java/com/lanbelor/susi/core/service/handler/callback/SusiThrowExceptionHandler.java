/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * A handler that fails the transaction: it throws an exception whose code and text are the
 * handler's attributes "code" and "display".
 */
public class SusiThrowExceptionHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	private SExceptionInfo info = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		info = new SExceptionInfo(STLLevel.ERROR, handler().getAttrVal("display", handler().getAttrValNotNull("code")), handler().getAttrValNotNull("code"));
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		throw new SException(info, handler().buildCfgHierarchyInfo());
	}
}
