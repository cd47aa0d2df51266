package com.lanbelor.gwt.gui.client.widget.tabpanel;

/**
 * Callback fired when the close cell of a removable tab is clicked.
 */
public interface SpiritTabListener<T> {
	public void onRemove(SpiritTabWidget<T> tabWidget);
}
