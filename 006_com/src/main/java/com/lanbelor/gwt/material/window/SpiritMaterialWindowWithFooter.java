package com.lanbelor.gwt.material.window;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * Material window with a footer below the body, for the buttons of the window.
 */
public class SpiritMaterialWindowWithFooter extends SpiritMaterialWindowBase {

	protected MaterialPanel footer = new MaterialPanel();

	public SpiritMaterialWindowWithFooter() {
		super();
		footer.addStyleName(resources.gss().spiritMaterialWindowFooter());
		add(footer);
	}

	public MaterialPanel getFooter() {
		return footer;
	}
}
