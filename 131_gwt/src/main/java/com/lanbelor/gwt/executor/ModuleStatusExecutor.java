package com.lanbelor.gwt.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;

/**
 * Works out a status of a module for a given input, e.g. the status flags of a patient.
 *
 * @param <I> The input type.
 * @param <R> The result type.
 */
public interface ModuleStatusExecutor<I, R> {

	/**
	 * Works out the status of the input with the configured properties and hands the result to the
	 * callback.
	 */
	void execute(I input, HashMap<String, String> properties, AsyncCallback<R> onFinishedCallback);

	/**
	 * The action registered under the given id, or null.
	 */
	ModuleStatusExecutorAction<I> getAction(String actionId);
}
