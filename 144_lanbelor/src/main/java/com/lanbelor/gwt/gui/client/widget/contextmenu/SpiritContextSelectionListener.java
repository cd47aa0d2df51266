package com.lanbelor.gwt.gui.client.widget.contextmenu;

/**
 * Told around the showing of a context menu and before one of its items is handled.
 */
public interface SpiritContextSelectionListener {
	public void beforeContextMenuDisplay();

	public void afterContextMenuDisplay();

	public void beforeContextItemSelect();
}
