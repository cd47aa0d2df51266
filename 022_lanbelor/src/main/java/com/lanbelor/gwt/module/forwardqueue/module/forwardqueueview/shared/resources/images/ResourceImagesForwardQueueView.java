/*
 * Declares a GWT image bundle for the forward queue view's shared image.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.images.ResourceImagesForwardQueueOverviewModule;

public interface ResourceImagesForwardQueueView extends ClientBundle {

	/**
	 * Typed and created as the overview module's bundle, not as this interface, so it exposes that
	 * bundle's images rather than shared().
	 */
	ResourceImagesForwardQueueOverviewModule ACCESS = GWT.create(ResourceImagesForwardQueueOverviewModule.class);

	@Source("twitter.png")
	ImageResource shared();
}
