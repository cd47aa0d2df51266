package com.lanbelor.gwt.executor;

/**
 * The ids of the patient status flags that the status executors put into their result map and
 * that GetPatientStatusFlagValueEvent asks for.
 */
public enum ModuleStatusExecutorResultId {
	versPortal,
	customUseCase,
	EvdsStatusExecutor
}
