/*
 * An image bundle holding one placeholder picture that is used when no user image is present.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesExampleWidget extends ClientBundle
{
	public static ResourceImagesExampleWidget INSTANCE = GWT.create(ResourceImagesExampleWidget.class);

	/**
	 * The file name is resolved relative to this interface's package.
	 */
	@Source("noUserImage.jpg")
	public ImageResource noUser();
}
