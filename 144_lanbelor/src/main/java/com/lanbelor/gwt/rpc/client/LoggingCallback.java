/*
 * Wraps another AsyncCallback, logs each result at INFO level with the time elapsed since
 * construction, and then forwards the result unchanged to the wrapped callback.
 */
package com.lanbelor.gwt.rpc.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingCallback<T> implements AsyncCallback<T> {
	/**
	 * Taken when the wrapper is built, so create it right before issuing the call to get a
	 * meaningful duration.
	 */
	private long start = 0;
	private AsyncCallback callback;
	/**
	 * The logger is named after the runtime subclass, not LoggingCallback.
	 */
	private Logger logger = Logger.getLogger(this.getClass().toString());

	public LoggingCallback(AsyncCallback callback) {
		this.callback = callback;
		this.start = System.currentTimeMillis();
	}
	
	
	public AsyncCallback getCallback(){
		return callback;
	}

	@Override
	public void onFailure(Throwable caught) {
		long stop = System.currentTimeMillis();
		String log = "RPC Failure [" + callback.getClass() + "] in " + (stop - start) + " milliseconds";
		logger.log(Level.INFO, log, caught);
		callback.onFailure(caught);
	}

	@Override
	public void onSuccess(T result) {
		long stop = System.currentTimeMillis();
		String log = "RPC Success [" + callback.getClass() + "] in " + (stop - start) + " milliseconds";
		logger.log(Level.INFO, log);
		callback.onSuccess(result);
	}
}
