/*
 * Bundles the combo box stylesheet: GWT.create builds the one shared INSTANCE, and gss() returns
 * the stylesheet found at the path held by ResourceGssSpiritMaterialComboBox.
 */
package com.lanbelor.gwt.material.combobox.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.combobox.resources.css.ResourceGssSpiritMaterialComboBox;

public interface SpiritMaterialComboBoxResources extends ClientBundle {

	SpiritMaterialComboBoxResources INSTANCE = GWT.create(SpiritMaterialComboBoxResources.class);

	@ClientBundle.Source(ResourceGssSpiritMaterialComboBox.DEFAULT_PATH_CSS)
	ResourceGssSpiritMaterialComboBox gss();
}
