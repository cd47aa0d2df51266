package com.lanbelor.gwt.executor;

/**
 * The ids under which the modules register their status executors.
 */
public enum ModuleStatusExecutorId {
	XdsStatusExecutor,
	XdsWithArgumentsStatusExecutor,
	EvdsStatusExecutor,
	NöBppcPolicyStatusExecutor,
	PdqStatusExecutor,
	AokPatientExecutor,
	PatientConsentStatusExecutor
}
