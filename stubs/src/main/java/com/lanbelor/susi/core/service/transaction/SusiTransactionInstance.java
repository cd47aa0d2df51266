/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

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
	List<Throwable> exceptions();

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
