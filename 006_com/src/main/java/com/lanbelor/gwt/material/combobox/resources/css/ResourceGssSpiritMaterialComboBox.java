/*
 * Gives the classpath path of the combo box stylesheet, which the resource bundle reads, and binds
 * one method to its single class name.
 */
package com.lanbelor.gwt.material.combobox.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the combo box.
 */
public interface ResourceGssSpiritMaterialComboBox extends CssResource {

	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/combobox/resources/css/SpiritMaterialComboBox.gss";

	@CssResource.ClassName("spiritMaterialComboBox")
	String spiritMaterialComboBox();
}
