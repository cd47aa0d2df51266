package com.lanbelor.gwt.material.progress;

import com.google.gwt.user.client.ui.Panel;

import gwt.material.design.client.ui.MaterialLoader;

/**
 * The progress bar of the page, or of one panel, while something loads.
 */
public class SpiritMaterialLoader {

	private SpiritMaterialLoader() {
	}

	public static void progress(boolean visible) {
		MaterialLoader.progress(visible);
	}

	public static void progress(boolean visible, Panel container) {
		MaterialLoader.progress(visible, container);
	}
}
