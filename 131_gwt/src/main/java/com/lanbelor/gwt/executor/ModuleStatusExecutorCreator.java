package com.lanbelor.gwt.executor;

/**
 * Creates a {@link ModuleStatusExecutor}; a module registers its creators by id.
 *
 * @param <E> The type of the created executor.
 */
public interface ModuleStatusExecutorCreator<E extends ModuleStatusExecutor<?, ?>> {

	String getId();
}
