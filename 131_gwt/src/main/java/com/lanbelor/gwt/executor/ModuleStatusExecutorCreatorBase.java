package com.lanbelor.gwt.executor;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;

/**
 * Base of the creators of the status executors: the executor is created once, by createExecutor,
 * and kept by the subclass (getExecutor/setExecutor).
 *
 * @param <E> The type of the created executor.
 */
public abstract class ModuleStatusExecutorCreatorBase<E extends ModuleStatusExecutor<?, ?>> implements ModuleStatusExecutorCreator<E> {

	protected String id;

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	public ModuleStatusExecutorCreatorBase(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	protected abstract E getExecutor();

	protected abstract void setExecutor(E executor);

	public abstract E createExecutor();

	@Override
	public void createAsync(CallbackCreateAsync<E> callback) {
		callback.onLoadStart();
		try {
			if (getExecutor() == null) {
				setExecutor(createExecutor());
			}
		} catch (Exception e) {
			callback.onLoadFinished();
			callback.onCreateFailed(e);
			return;
		}
		callback.onLoadFinished();
		callback.onCreated(getExecutor());
	}
}
