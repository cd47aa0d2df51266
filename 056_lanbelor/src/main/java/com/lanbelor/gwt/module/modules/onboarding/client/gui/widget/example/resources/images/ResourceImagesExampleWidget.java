/*
 * Bundles the example widget's placeholder image as a GWT ClientBundle whose implementation
 * GWT.create produces at compile time.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesExampleWidget extends ClientBundle {

	/**
	 * One shared bundle instance that callers reuse instead of creating their own.
	 */
	public static final ResourceImagesExampleWidget INSTANCE = GWT.create(ResourceImagesExampleWidget.class);

	/**
	 * The file name is resolved relative to this interface's package.
	 */
	@Source("noUserImage.jpg")
	public ImageResource noUser();
}
