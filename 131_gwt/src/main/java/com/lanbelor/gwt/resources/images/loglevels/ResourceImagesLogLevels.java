/*
 * Packs the icons for the info, no-level and unknown log levels into one GWT client bundle.
 */
package com.lanbelor.gwt.resources.images.loglevels;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Icons of the log levels.
 */
public interface ResourceImagesLogLevels extends ClientBundle {

	/**
	 * Created once when the interface initializes; every caller uses this same instance.
	 */
	ResourceImagesLogLevels ACCESS = GWT.create(ResourceImagesLogLevels.class);

	@Source("logLevelInfo.png")
	ImageResource logLevelInfo();

	@Source("logLevelNoLevel.png")
	ImageResource logLevelNoLevel();

	@Source("logLevelUnknown.png")
	ImageResource logLevelUnknown();
}
