/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.model.CP;

/**
 * A transaction of a service's configuration (a child element of the service).
 */
public class SusiTransactionImpl extends CP implements SusiTransaction, com.lanbelor.susi.core.SusiObject {

	private static final long serialVersionUID = 1L;

	/**
	 * How the transaction's action is written to its log: overwrite replaces the action of the log.
	 */
	public enum LogActionImpl {
		overwrite,
		append
	}

	public SusiTransactionImpl() {
	}

	/**
	 * The instance that runs the data through the transaction's handlers for the service.
	 */
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, com.lanbelor.susi.core.service.SusiService service, SusiTransaction transaction, com.lanbelor.translog.log.msg.STL stl) throws com.lanbelor.exception.SException {
		return new SusiTransactionInstanceImpl<SusiTransactionData>(data, transaction, stl, service);
	}

	/**
	 * Whether the transaction runs the data (here: any data).
	 */
	@Override
	public boolean filterData(SusiTransactionData data, com.lanbelor.translog.log.msg.STL stl) throws com.lanbelor.codesystem.exception.CodeSystemException {
		return true;
	}

	/**
	 * The steps of the transaction's handler chain.
	 */
	public com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack handlerStack() {
		return new com.lanbelor.susi.core.service.handler.stack.SusiHandlerStack();
	}
}
