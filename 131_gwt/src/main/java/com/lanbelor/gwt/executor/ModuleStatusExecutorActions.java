package com.lanbelor.gwt.executor;

/**
 * The ids of the actions of the status executors.
 */
public enum ModuleStatusExecutorActions {
	ASK_FOR_EVDS_CREATION,
	NAVIGATION
}
