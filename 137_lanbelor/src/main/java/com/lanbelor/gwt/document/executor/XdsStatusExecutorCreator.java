/*
 * Supplies XdsStatusExecutor instances to the executor framework under the XdsStatusExecutor id.
 * It keeps one executor in a static field shared by every creator of this class.
 */
package com.lanbelor.gwt.document.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;

import java.util.HashMap;

public class XdsStatusExecutorCreator
extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> {
	/**
	 * Static, so every creator instance of this class reads and writes the same executor.
	 */
	protected static XdsStatusExecutor executor = null;

	public XdsStatusExecutorCreator() {
		super(ModuleStatusExecutorId.XdsStatusExecutor.name());
	}

	@Override
	protected XdsStatusExecutor getExecutor() {
		return executor;
	}

	protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor) {
		// The cast throws ClassCastException if given any executor that is not an
		// XdsStatusExecutor.
		XdsStatusExecutorCreator.executor = (XdsStatusExecutor)executor;
	}

	@Override
	public XdsStatusExecutor createExecutor() {
		// Each call builds a new executor carrying this creator's id; it does not store the
		// executor in the static field.
		return new XdsStatusExecutor(id);
	}
}
