package com.lanbelor.gwt.gui.client.widget.tabpanel;

/**
 * Callback fired when the close cell of a removable tab is clicked, and, for the listeners that
 * want them, when a tab is added or the values of a tab's widget change.
 */
public interface SpiritTabListener<T> {
	public void onRemove(SpiritTabWidget<T> tabWidget);

	public default void onAdd(SpiritTabWidget<T> tabWidget) {
	}

	public default void onValueChange(SpiritTabWidget<T> tabWidget) {
	}
}
