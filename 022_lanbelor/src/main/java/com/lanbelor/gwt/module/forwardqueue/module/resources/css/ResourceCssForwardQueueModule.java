/*
 * Bundles the forward queue module's stylesheet. ACCESS is the shared instance, built once by
 * GWT.create when the interface initializes.
 */
package com.lanbelor.gwt.module.forwardqueue.module.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssForwardQueueModule extends ClientBundle {

	ResourceCssForwardQueueModule ACCESS = GWT.create(ResourceCssForwardQueueModule.class);

	@Source("ForwardQueueModule.css")
	CssForwardQueueModule cssForwardQueueModule();
}
