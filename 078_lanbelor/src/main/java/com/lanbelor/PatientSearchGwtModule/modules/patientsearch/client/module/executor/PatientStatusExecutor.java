/*
 * Fixes the executor base types for patient status checks: any object as input, and a result map
 * from string ids to boolean flags.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutorBase;

import java.util.HashMap;

public abstract class PatientStatusExecutor extends ModuleStatusExecutorBase<Object, HashMap<String, Boolean>> {
	public PatientStatusExecutor(String id) {
		super(id);
	}
}
