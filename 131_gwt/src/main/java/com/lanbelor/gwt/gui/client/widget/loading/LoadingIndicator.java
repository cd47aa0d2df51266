package com.lanbelor.gwt.gui.client.widget.loading;

import com.google.gwt.dom.client.Style.Visibility;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.gwt.resources.images.loading.ResourceImagesLoading;

/**
 * Panel holding a single loading image.
 */
public class LoadingIndicator extends FlowPanel {

	protected Image imageLoadingIndicator;

	public LoadingIndicator() {
		this.imageLoadingIndicator = new Image(ResourceImagesLoading.ACCESS.loading1());
		this.add(this.imageLoadingIndicator);
	}

	/**
	 * @param width Width of the image, a CSS size such as "16px".
	 * @param height Height of the image.
	 */
	public LoadingIndicator(String width, String height) {
		this();
		this.imageLoadingIndicator.setWidth(width);
		this.imageLoadingIndicator.setHeight(height);
	}

	/**
	 * Shows or hides the indicator; a hidden indicator keeps its place in the layout.
	 */
	public void setVisibility(boolean visible) {
		getElement().getStyle().setVisibility(visible ? Visibility.VISIBLE : Visibility.HIDDEN);
	}
}
