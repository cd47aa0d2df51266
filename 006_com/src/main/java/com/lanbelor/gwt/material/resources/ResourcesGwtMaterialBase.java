package com.lanbelor.gwt.material.resources;

import com.lanbelor.gwt.material.progress.resources.ResourcesSpiritMaterialProgress;
import com.lanbelor.gwt.material.user.resources.ResourcesSpiritMaterialUser;

/**
 * The resource bundles of the company widgets.
 */
public class ResourcesGwtMaterialBase {

	public ResourcesSpiritMaterialProgress resourcesSpiritMaterialProgress() {
		return ResourcesSpiritMaterialProgress.INSTANCE;
	}

	public ResourcesSpiritMaterialUser resourcesSpiritMaterialUser() {
		return ResourcesSpiritMaterialUser.INSTANCE;
	}
}
