package com.lanbelor.gwt.executor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the status executors with a result map from result id to Boolean: the single value
 * result is stored under the executor's id.
 *
 * @param <I> The input type.
 * @param <R> The result type.
 */
public abstract class ModuleStatusExecutorBase<I, R> implements ModuleStatusExecutor<I, R> {

	protected String id;

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected HashMap<String, ModuleStatusExecutorAction<I>> actions = new HashMap<String, ModuleStatusExecutorAction<I>>(0);

	public ModuleStatusExecutorBase(String id) {
		this.id = id;
	}

	/**
	 * Runs doExecute; a result is handed to doFinish before it goes to the callback.
	 */
	@Override
	public void execute(I input, HashMap<String, String> properties, final AsyncCallback<R> onFinishedCallback) {
		doExecute(input, properties, new AsyncCallback<R>() {

			@Override
			public void onSuccess(R result) {
				doFinish(result);
				if (onFinishedCallback != null) {
					onFinishedCallback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				if (onFinishedCallback != null) {
					onFinishedCallback.onFailure(caught);
				}
			}
		});
	}

	protected abstract void doExecute(I input, HashMap<String, String> properties, AsyncCallback<R> onFinishedCallback);

	protected abstract void doFinish(R result);

	public void registerAction(ModuleStatusExecutorAction<I> action) {
		actions.put(action.getId(), action);
	}

	@Override
	public ModuleStatusExecutorAction<I> getAction(String actionId) {
		return actions.get(actionId);
	}

	/**
	 * The result entry of the executor's id with the given value.
	 */
	protected Map.Entry<String, Boolean> createEntryDefaultSingleValue(boolean value) {
		return new java.util.AbstractMap.SimpleEntry<String, Boolean>(id, value);
	}

	/**
	 * A result map that holds only the executor's id with the given value.
	 */
	protected HashMap<String, Boolean> createSingeValueResult(boolean value) {
		return createMultiValueResult(new Map.Entry[] { createEntryDefaultSingleValue(value) });
	}

	protected HashMap<String, Boolean> createMultiValueResult(Map.Entry<String, Boolean>[] entries) {
		HashMap<String, Boolean> result = new HashMap<String, Boolean>(entries.length);
		for (Map.Entry<String, Boolean> entry : entries) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
