/*
 * Declares a GWT client bundle whose css() accessor merges the shared Definitions stylesheet with
 * the toggle panel stylesheet, and INSTANCE is the generated implementation to call it on.
 */
package com.lanbelor.gwt.gui.client.widget.togglepanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.gui.client.widget.togglepanel.resources.css.ResourceCssTogglePanel;

public interface ResourcesTogglePanel extends ClientBundle {
	
	ResourcesTogglePanel INSTANCE = GWT.create(ResourcesTogglePanel.class);
	
	@Source({ "com/lanbelor/gwt/resources/css/Definitions.css", "css/TogglePanel.css" })
	ResourceCssTogglePanel css();
	
}
