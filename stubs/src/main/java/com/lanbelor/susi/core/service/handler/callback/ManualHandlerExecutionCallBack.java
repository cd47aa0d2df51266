/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * A callback a handler adds to its transaction at run time (SusiTransactionInstance
 * addAdditionalCallBack), run at the given step after the configured handlers of that step; one
 * that must execute runs even when the transaction was stopped before that step.
 */
public abstract class ManualHandlerExecutionCallBack<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {

	private boolean mustExecute = false;

	public boolean isMustExecute() {
		return mustExecute;
	}

	public void setMustExecute(boolean mustExecute) {
		this.mustExecute = mustExecute;
	}
}
