package com.lanbelor.gwt.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.handler.ActionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs a set of status executors on one input and hands all their results, by the id each executor was
 * registered under, to one handler once every executor has answered. A run that is aborted, or replaced by a
 * new one, reports nothing.
 */
public class ModuleStatusExecutorContainer<I, R> {

	protected List<ModuleStatusExecutorInfo<I, R>> executors = new ArrayList<ModuleStatusExecutorInfo<I, R>>();

	protected HashMap<String, HashMap<String, String>> properties = new HashMap<String, HashMap<String, String>>();

	/** Counts the runs; a result of an older run is dropped. */
	protected int run = 0;

	protected boolean running = false;

	public void registerExecutor(ModuleStatusExecutorInfo<I, R> executorInfo, HashMap<String, String> executorProperties) {
		executors.add(executorInfo);
		properties.put(executorInfo.getId(), executorProperties);
	}

	public boolean isRunning() {
		return running;
	}

	public void abort() {
		run++;
		running = false;
	}

	/**
	 * Runs every executor on the input. While a run is going on a new one is started only if the current one is
	 * to be aborted. An executor that cannot be created or fails reports null.
	 */
	public void execute(final I input, boolean abortCurrentExecution, final ActionHandler<HashMap<String, R>> onFinished) {
		if (running && !abortCurrentExecution) {
			return;
		}
		final int thisRun = ++run;
		running = true;
		final HashMap<String, R> results = new HashMap<String, R>();
		if (executors.isEmpty()) {
			finish(thisRun, results, onFinished);
			return;
		}
		for (final ModuleStatusExecutorInfo<I, R> info : executors) {
			info.getCreator().createAsync(new CallbackCreateAsync<ModuleStatusExecutor<I, R>>() {

				@Override
				public void onLoadStart() {
				}

				@Override
				public void onLoadFinished() {
				}

				@Override
				public void onCreated(ModuleStatusExecutor<I, R> executor) {
					executor.execute(input, properties.get(info.getId()), new AsyncCallback<R>() {

						@Override
						public void onSuccess(R result) {
							report(thisRun, info.getId(), result, results, onFinished);
						}

						@Override
						public void onFailure(Throwable caught) {
							report(thisRun, info.getId(), null, results, onFinished);
						}
					});
				}

				@Override
				public void onCreateFailed(Throwable reason) {
					report(thisRun, info.getId(), null, results, onFinished);
				}
			});
		}
	}

	protected void report(int ofRun, String id, R result, HashMap<String, R> results, ActionHandler<HashMap<String, R>> onFinished) {
		if (ofRun != run) {
			return;
		}
		results.put(id, result);
		if (results.size() == executors.size()) {
			finish(ofRun, results, onFinished);
		}
	}

	protected void finish(int ofRun, HashMap<String, R> results, ActionHandler<HashMap<String, R>> onFinished) {
		running = false;
		if (onFinished != null) {
			onFinished.onAction(results);
		}
	}
}
