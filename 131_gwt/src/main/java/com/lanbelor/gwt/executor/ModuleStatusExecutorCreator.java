package com.lanbelor.gwt.executor;

import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;

/**
 * Creates a {@link ModuleStatusExecutor}; a module registers its creators by id.
 *
 * @param <E> The type of the created executor.
 */
public interface ModuleStatusExecutorCreator<E extends ModuleStatusExecutor<?, ?>> {

	String getId();

	/**
	 * Hands the executor of this creator to the callback, creating it on the first call.
	 */
	void createAsync(CallbackCreateAsync<E> callback);
}
