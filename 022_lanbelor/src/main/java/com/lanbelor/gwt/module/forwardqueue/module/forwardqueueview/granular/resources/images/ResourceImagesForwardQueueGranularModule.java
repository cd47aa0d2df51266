/*
 * Bundles the module's SVG icon file and exposes one shared bundle instance, ACCESS, which GWT
 * deferred binding creates, so callers can fetch the icon through moduleIcon.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesForwardQueueGranularModule extends ClientBundle {
	/**
	 * Access to image resource API.
	 */
	ResourceImagesForwardQueueGranularModule ACCESS = GWT.create(ResourceImagesForwardQueueGranularModule.class);

	/**
	 * Icon for module.
	 * 
	 * @return icon
	 */
	@Source("moduleIconQueueGranular.svg")
	public SVGResource moduleIcon();
}
