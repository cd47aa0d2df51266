package com.lanbelor.healthportal.application.client.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * This will provide the HealthPortal specific CSS style definition. This is not responsible for the image resources even the images will
 * be part of the CSS style!
 * 
 * @see CssResource
 */
public interface ResourceCssHealthPortal extends CssResource
{
	//Public Methods
	//=========================================================================
	@ClassName("westPanel-design")
	String westPanelDesign();

	@ClassName("navigationPanelHeader-design")
	String navigationPanelHeaderDesign();

	/**
	 * This will return the navigation menu item layout.
	 * 
	 * @return string to define the css class name.
	 * 
	 * @see CssResource
	 */
	@ClassName("navigationMenuItem-layout")
	String navigationMenuItemLayout();
}
