package com.lanbelor.gwt.material.misc.iconpanel;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * The panel of a table row that shows its status icons.
 */
public class SpiritMaterialStatusIconPanel extends MaterialPanel {

	/**
	 * Holds the icons, created with the first icon.
	 */
	protected MaterialPanel iconContainer = null;

	public SpiritMaterialStatusIconPanel() {
		super("status-icon-panel");
	}

	public void addIcon(MaterialImage icon) {
		if (iconContainer == null) {
			iconContainer = new MaterialPanel();
			add(iconContainer);
		}
		iconContainer.add(icon);
	}

	/**
	 * The panel of the icons, null before the first icon.
	 */
	public MaterialPanel getIconContainer() {
		return iconContainer;
	}
}
