/*
 * Supplies the factory entry for PdqStatusExecutor. createExecutor builds a new PdqStatusExecutor
 * with the creator's id, and a static field holds the instance passed to setExecutor.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;

import java.util.HashMap;

public class PdqStatusExecutorCreator extends PatientStatusExecutorCreator {
	
	/**
	 * This field is separate from the AOK creator's field, so each creator class keeps its own
	 * stored executor, shared across its instances.
	 */
	protected static PdqStatusExecutor executor = null;

	public PdqStatusExecutorCreator() {
		super(ModuleStatusExecutorId.PdqStatusExecutor.name());
	}

	@Override
	protected PdqStatusExecutor getExecutor() {
		return executor;
	}

	protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor) {
		PdqStatusExecutorCreator.executor = (PdqStatusExecutor) executor;
	}

	@Override
	public PdqStatusExecutor createExecutor() {
		return new PdqStatusExecutor(id);
	}
}
