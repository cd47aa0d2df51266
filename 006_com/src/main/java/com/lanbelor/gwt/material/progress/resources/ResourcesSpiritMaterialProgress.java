/*
 * Client bundle that serves the progress bar's GSS resource from the path its resource interface
 * declares. INSTANCE is the generated bundle that ResourcesGwtMaterialBase hands out.
 */
package com.lanbelor.gwt.material.progress.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.progress.resources.css.ResourceGssSpiritMaterialProgress;

public interface ResourcesSpiritMaterialProgress extends ClientBundle {

	ResourcesSpiritMaterialProgress INSTANCE = GWT.create(ResourcesSpiritMaterialProgress.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialProgress.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialProgress gss();
}
