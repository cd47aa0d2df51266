/*
 * Packs the loading indicator image into a GWT client bundle.
 */
package com.lanbelor.gwt.resources.images.loading;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Images of the loading indicators.
 */
public interface ResourceImagesLoading extends ClientBundle {

	/**
	 * GWT.create runs once, when the interface initializes, so every caller shares this instance.
	 */
	ResourceImagesLoading ACCESS = GWT.create(ResourceImagesLoading.class);

	@Source("loading1.gif")
	ImageResource loading1();
}
