package com.lanbelor.gwt.material.progress;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * A panel that holds a progress bar (e.g. the matching score of a document).
 */
public class SpiritMaterialProgressPanel extends MaterialPanel {

	public SpiritMaterialProgressPanel(SpiritMaterialProgress progress) {
		add(progress);
	}
}
