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
	 * Runs the transaction through its handler chain.
	 */
	void execute();

	/**
	 * With beforeStep, runs the chain up to the step, which a later execute() runs.
	 */
	void execute(com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep step, boolean beforeStep);

	/**
	 * The configured transaction this instance runs for.
	 */
	SusiTransaction transaction();

	/**
	 * The execution object of the handler of this class (or a subclass) that ran last in this
	 * transaction, else null.
	 */
	Object executedHandler(Class<?> clazz);

	/**
	 * Adds a callback run at the given handler step (for example SoapReceivingHandlerStack.FINALIZE).
	 */
	void addAdditionalCallBack(ManualHandlerExecutionCallBack<?> callBack, String step);
}
