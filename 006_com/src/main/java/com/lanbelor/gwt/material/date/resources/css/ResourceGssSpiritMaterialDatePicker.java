/*
 * Names the stylesheet of the date and time pickers and five of its classes;
 * SpiritMaterialDateResources reads the path constant, and each ClassName annotation binds its
 * method to the stylesheet class of that name.
 */
package com.lanbelor.gwt.material.date.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the date and time pickers.
 */
public interface ResourceGssSpiritMaterialDatePicker extends CssResource {

	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/date/resources/css/SpiritMaterialDatePicker.gss";

	@CssResource.ClassName("spiritMaterialDatePicker")
	String spiritMaterialDatePicker();

	@CssResource.ClassName("panelContainerInput")
	String panelContainerInput();

	@CssResource.ClassName("panelWrapperInput")
	String panelWrapperInput();

	@CssResource.ClassName("buttonOpenDatePicker")
	String buttonOpenDatePicker();

	@CssResource.ClassName("hideButtonToday")
	String hideButtonToday();
}
