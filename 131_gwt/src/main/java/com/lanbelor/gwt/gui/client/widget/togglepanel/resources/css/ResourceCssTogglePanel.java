/*
 * Accessors for the toggle panel's CSS classes; each ClassName annotation names the stylesheet
 * class its method returns.
 */
package com.lanbelor.gwt.gui.client.widget.togglepanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssTogglePanel extends CssResource {

	@ClassName("button")
	String button();

	@ClassName("buttonMaximize")
	String buttonMaximize();

	@ClassName("hidden")
	String hidden();

}
