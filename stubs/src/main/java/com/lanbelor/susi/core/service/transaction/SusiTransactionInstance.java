/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/**
 * One transaction as it runs through a service's handler chain.
 */
public interface SusiTransactionInstance {

	STL stl();

	SusiTransactionData data();

	/**
	 * Where the transaction is: the configuration path of the handler running.
	 */
	String location();

	SusiHandler actHandlerExecuted();

	/**
	 * The exceptions the handlers threw.
	 */
	List<SException> exceptions();

	void addException(SException e);

	/**
	 * The exceptions of parts of the work that failed while the rest succeeded.
	 */
	List<SException> partialExceptions();

	void addPartialException(SException e);

	/**
	 * Whether the answer for the exceptions (or for the partial exceptions) has been built.
	 */
	boolean exceptionsHandled();

	boolean partialExceptionsHandled();

	/**
	 * Whether a handler threw.
	 */
	boolean hasExceptions();

	/**
	 * The configured transaction this instance runs for.
	 */
	SusiTransaction transaction();

	/**
	 * Adds a callback run at the given handler step (for example SoapReceivingHandlerStack.FINALIZE).
	 */
	void addAdditionalCallBack(ManualHandlerExecutionCallBack<?> callBack, String step);
}
