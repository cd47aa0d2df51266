/*
 * Supplies the widget for a tab; failures surface as a checked exception.
 */
package com.lanbelor.gwt.gui.client.widget.tabpanel;

public interface SpiritTabWidgetFactory<T2, T1 extends SpiritTabWidget<T2>> {
	public T1 getTabWidget() throws Exception;
}
