/*
 * Narrows the creator base to executors that take any input and report a map from string ids to
 * boolean flags; the id is passed straight through.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;

import java.util.HashMap;

public abstract class PatientStatusExecutorCreator extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> {
	public PatientStatusExecutorCreator(String id) {
		super(id);
	}
}
