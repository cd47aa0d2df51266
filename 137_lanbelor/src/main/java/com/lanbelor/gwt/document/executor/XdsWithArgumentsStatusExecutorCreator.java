/*
 * Supplies XdsWithArgumentsStatusExecutor instances under the XdsWithArgumentsStatusExecutor id.
 * It keeps one executor in a static field of its own, apart from the one held by
 * XdsStatusExecutorCreator.
 */
package com.lanbelor.gwt.document.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;

import java.util.HashMap;

public class XdsWithArgumentsStatusExecutorCreator
extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> {
	/**
	 * Static, so every creator instance of this class reads and writes the same executor.
	 */
	protected static XdsWithArgumentsStatusExecutor executor = null;

	public XdsWithArgumentsStatusExecutorCreator() {
		super(ModuleStatusExecutorId.XdsWithArgumentsStatusExecutor.name());
	}

	@Override
	protected XdsWithArgumentsStatusExecutor getExecutor() {
		return executor;
	}

	protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor) {
		// The cast throws ClassCastException unless the executor is an
		// XdsWithArgumentsStatusExecutor; a plain XdsStatusExecutor is rejected.
		XdsWithArgumentsStatusExecutorCreator.executor = (XdsWithArgumentsStatusExecutor)executor;
	}

	@Override
	public XdsWithArgumentsStatusExecutor createExecutor() {
		// Each call builds a new executor carrying this creator's id and leaves the static field
		// untouched.
		return new XdsWithArgumentsStatusExecutor(id);
	}
}
