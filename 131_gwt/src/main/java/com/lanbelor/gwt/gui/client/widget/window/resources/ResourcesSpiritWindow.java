/*
 * Declares the GWT client bundle for window styles. cssSpiritWindow() merges the shared
 * Definitions stylesheet with the window stylesheet, and ACCESS is the generated implementation.
 */
package com.lanbelor.gwt.gui.client.widget.window.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.gui.client.widget.window.resources.css.ResourceCssSpiritWindow;

public interface ResourcesSpiritWindow extends ClientBundle {

	ResourcesSpiritWindow ACCESS = GWT.create(ResourcesSpiritWindow.class);

	@Source({ "com/lanbelor/gwt/resources/css/Definitions.css", "css/SpiritWindow.css" })
	ResourceCssSpiritWindow cssSpiritWindow();

}
