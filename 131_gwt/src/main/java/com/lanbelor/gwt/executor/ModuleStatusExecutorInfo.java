package com.lanbelor.gwt.executor;

/**
 * A status executor as registered in a {@link ModuleStatusExecutorContainer}: the id its results are reported
 * under and the creator of the executor.
 */
public class ModuleStatusExecutorInfo<I, R> {

	protected String id;

	protected ModuleStatusExecutorCreator<ModuleStatusExecutor<I, R>> creator;

	public ModuleStatusExecutorInfo(String id, ModuleStatusExecutorCreator<ModuleStatusExecutor<I, R>> creator) {
		this.id = id;
		this.creator = creator;
	}

	public String getId() {
		return id;
	}

	public ModuleStatusExecutorCreator<ModuleStatusExecutor<I, R>> getCreator() {
		return creator;
	}
}
