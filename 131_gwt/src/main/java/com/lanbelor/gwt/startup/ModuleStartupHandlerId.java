package com.lanbelor.gwt.startup;

/**
 * The ids of the module start-up handlers.
 */
public enum ModuleStartupHandlerId {
	ModuleStartupHandlerQueryConsent
}
