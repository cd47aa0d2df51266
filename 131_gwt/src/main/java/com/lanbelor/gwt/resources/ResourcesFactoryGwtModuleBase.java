package com.lanbelor.gwt.resources;

import com.google.gwt.core.client.GWT;

/**
 * Gives the shared {@link ResourcesGwtModuleBase}; created with GWT.create.
 */
public class ResourcesFactoryGwtModuleBase {

	protected static ResourcesGwtModuleBase resourcesGwtModuleBase = null;

	/**
	 * The resources are created on the first call and shared afterwards.
	 */
	public ResourcesGwtModuleBase getResourcesGwtModuleBase() {
		if (resourcesGwtModuleBase == null) {
			resourcesGwtModuleBase = GWT.create(ResourcesGwtModuleBase.class);
		}
		return resourcesGwtModuleBase;
	}
}
