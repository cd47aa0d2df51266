/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * The configured transaction a transaction instance runs for.
 */
public interface SusiTransaction extends CodeItem, com.lanbelor.susi.core.SusiObject {

	/**
	 * The instance that runs the data through the transaction's handlers for the service.
	 */
	SusiTransactionInstance createTransactionInstance(SusiTransactionData data, com.lanbelor.susi.core.service.SusiService service, SusiTransaction transaction, com.lanbelor.translog.log.msg.STL stl) throws com.lanbelor.exception.SException;

	/**
	 * The steps of the transaction's handler chain.
	 */
	default com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack handlerStack() {
		return new com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack();
	}
}
