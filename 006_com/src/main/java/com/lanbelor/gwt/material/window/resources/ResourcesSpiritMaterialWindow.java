/*
 * Bundles the window stylesheet. INSTANCE is created once through GWT.create, and gss() reads the
 * file at ResourceGssSpiritMaterialWindow.DEFAULT_PATH_CSS.
 */
package com.lanbelor.gwt.material.window.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.window.resources.css.ResourceGssSpiritMaterialWindow;

public interface ResourcesSpiritMaterialWindow extends ClientBundle {

	ResourcesSpiritMaterialWindow INSTANCE = GWT.create(ResourcesSpiritMaterialWindow.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialWindow.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialWindow gss();
}
