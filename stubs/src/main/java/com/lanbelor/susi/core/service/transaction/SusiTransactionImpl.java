/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.model.CP;

/**
 * A transaction of a service's configuration (a child element of the service).
 */
public class SusiTransactionImpl extends CP implements SusiTransaction {

	private static final long serialVersionUID = 1L;

	public SusiTransactionImpl() {
	}

	/**
	 * The steps of the transaction's handler chain.
	 */
	public com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack handlerStack() {
		return new com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack();
	}
}
