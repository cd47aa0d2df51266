package com.lanbelor.gwt.executor;

/**
 * The status a status executor's result gives a status flag.
 */
public enum ModuleStatusExecutorStatus {
	ACTIVE, INACTIVE, UNKOWN, HIDDEN
}
