/*
 * Supplies the factory entry for AokPatientExecutor. createExecutor builds a new
 * AokPatientStatusExecutor with the creator's id, while getExecutor and setExecutor hold one
 * instance in a static field.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;

import java.util.HashMap;

public class AokPatientStatusExecutorCreator extends PatientStatusExecutorCreator {
	
	/**
	 * Static, so all instances of this creator share one stored executor; setExecutor casts, so
	 * storing an executor of another type throws ClassCastException.
	 */
	protected static AokPatientStatusExecutor executor = null;

	public AokPatientStatusExecutorCreator() {
		super(ModuleStatusExecutorId.AokPatientExecutor.name());
	}

	@Override
	protected AokPatientStatusExecutor getExecutor() {
		return executor;
	}

	protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor) {
		AokPatientStatusExecutorCreator.executor = (AokPatientStatusExecutor) executor;
	}

	@Override
	public AokPatientStatusExecutor createExecutor() {
		return new AokPatientStatusExecutor(id);
	}

}
