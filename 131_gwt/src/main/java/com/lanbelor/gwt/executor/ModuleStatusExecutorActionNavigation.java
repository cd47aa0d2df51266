package com.lanbelor.gwt.executor;

import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import java.util.HashMap;

/**
 * Status executor action that opens the module named by the executor property "navigateTo" (e.g. the module
 * that edits what the status shows).
 */
public class ModuleStatusExecutorActionNavigation extends ModuleStatusExecutorActionBase<Object> {

	public static final String PROPERTY_NAVIGATE_TO = "navigateTo";

	@Override
	public String getId() {
		return ModuleStatusExecutorActions.NAVIGATION.name();
	}

	@Override
	public void doAction(Object input, HashMap<String, String> properties, ModuleStatusExecutorStatus status) {
		String moduleId = properties != null ? properties.get(PROPERTY_NAVIGATE_TO) : null;
		clientFactory.getLogger().debug("ModuleStatusExecutorActionNavigation-doAction: " + moduleId);
		if (moduleId != null && !moduleId.isEmpty()) {
			SpiritGwtApplicationAccess.get().displayModule(moduleId);
		}
	}
}
