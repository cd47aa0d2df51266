package com.lanbelor.gwt.material.navigation.button;

import com.google.gwt.user.client.History;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;

/**
 * Button that leads back to the previous place in the browser history.
 */
public class SpiritMaterialButtonBack extends MaterialButton {

	public SpiritMaterialButtonBack() {
		super();
		setIconType(IconType.ARROW_BACK);
		addClickHandler(event -> History.back());
	}
}
