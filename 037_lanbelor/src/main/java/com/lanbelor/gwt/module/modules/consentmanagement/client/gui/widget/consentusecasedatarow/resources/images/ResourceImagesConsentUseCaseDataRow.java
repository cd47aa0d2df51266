/*
 * Holds the data row's logo image.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesConsentUseCaseDataRow extends ClientBundle
{
	/**
	 * Loaded from iconLogo.png in this package, next to the interface.
	 */
	@Source("iconLogo.png")
	public ImageResource iconLogo();
}
