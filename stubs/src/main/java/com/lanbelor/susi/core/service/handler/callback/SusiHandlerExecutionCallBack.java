/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * The code of a handler: classLoaded() once when the service starts (read the settings from handler()),
 * then execute(trans) for each transaction that reaches it in the chain.
 */
public abstract class SusiHandlerExecutionCallBack<T extends SusiTransactionInstance> {

	private SusiHandlerImpl handler = null;

	public void initHandler(SusiHandlerImpl handler) {
		this.handler = handler;
	}

	/**
	 * The handler's configuration.
	 */
	public SusiHandlerImpl handler() {
		return handler;
	}

	/**
	 * The handler's configuration object (the element its settings are read from).
	 */
	public com.lanbelor.codesystem.model.COB object() {
		return handler;
	}

	/**
	 * Runs this code with the given handler configuration (for a handler that delegates to others:
	 * they get its configuration before their classLoaded()).
	 */
	public void object(SusiHandlerImpl handler) {
		initHandler(handler);
	}

	/**
	 * The handler's key.
	 */
	public String getName() {
		return handler != null && handler.getKey() != null ? handler.getKey() : getClass().getSimpleName();
	}

	public void classLoaded() throws CodeSystemException {
	}

	/**
	 * Runs before the handler's execute in the same transaction (for example to read the request
	 * before a forwarding handler sends it on); nothing by default.
	 */
	public void preExecute(T trans) throws SException {
	}

	/**
	 * Runs the handler for the transaction; a handler that does not override it does nothing and the
	 * chain continues.
	 */
	public HandlerTerminationCondition execute(T trans) throws SException {
		return HandlerTerminationCondition.CONTINUE;
	}
}
