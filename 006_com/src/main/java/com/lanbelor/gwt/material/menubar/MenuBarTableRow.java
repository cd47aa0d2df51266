package com.lanbelor.gwt.material.menubar;

import com.google.gwt.dom.client.Style;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * The menu bar of a table row: holds the row's action buttons.
 */
public class MenuBarTableRow extends MaterialPanel {

	/**
	 * @param alignRight <code>true</code> floats the bar to the right end of the row.
	 */
	public MenuBarTableRow(boolean alignRight) {
		super("menubar-tablerow");
		if (alignRight) {
			setFloat(Style.Float.RIGHT);
		}
	}
}
