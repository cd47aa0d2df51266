package com.lanbelor.gwt.material.button;

import com.google.gwt.user.client.ui.Image;

import gwt.material.design.client.constants.ButtonType;
import gwt.material.design.client.ui.MaterialButton;

/**
 * Flat button that shows an image, another one while it is disabled (the same one when no disabled image is set).
 */
public class SpiritMaterialImageButton extends MaterialButton {

	private final Image image = new Image();
	private String imageUrl = null;
	private String imageDisabledUrl = null;

	public SpiritMaterialImageButton() {
		super(ButtonType.FLAT);
		add(image);
	}

	public Image getImage() {
		return image;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		showImage();
	}

	public void setImageDisabledUrl(String imageDisabledUrl) {
		this.imageDisabledUrl = imageDisabledUrl;
		showImage();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		showImage();
	}

	private void showImage() {
		String url = !isEnabled() && imageDisabledUrl != null ? imageDisabledUrl : imageUrl;
		if (url != null) {
			image.setUrl(url);
		}
	}
}
