/*
 * Bundles the stylesheet of the date and time pickers; GWT.create builds the shared INSTANCE, and
 * gss() reads the path held by ResourceGssSpiritMaterialDatePicker.
 */
package com.lanbelor.gwt.material.date.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.date.resources.css.ResourceGssSpiritMaterialDatePicker;

public interface SpiritMaterialDateResources extends ClientBundle {

	SpiritMaterialDateResources INSTANCE = GWT.create(SpiritMaterialDateResources.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialDatePicker.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialDatePicker gss();
}
