package com.lanbelor.gwt.material.navigation.sidenav;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * The container of the logo at the top of the side navigation.
 */
public class SpiritMaterialSideNavLogoContainer extends MaterialPanel {

	public SpiritMaterialSideNavLogoContainer() {
		super();
		getElement().getStyle().setProperty("textAlign", "center");
	}
}
