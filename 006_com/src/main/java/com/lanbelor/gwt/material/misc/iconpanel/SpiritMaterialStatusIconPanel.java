package com.lanbelor.gwt.material.misc.iconpanel;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * The panel of a table row that shows its status icons.
 */
public class SpiritMaterialStatusIconPanel extends MaterialPanel {

	public SpiritMaterialStatusIconPanel() {
		super("status-icon-panel");
	}
}
