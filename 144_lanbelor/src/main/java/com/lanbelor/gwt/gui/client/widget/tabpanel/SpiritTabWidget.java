package com.lanbelor.gwt.gui.client.widget.tabpanel;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * Content of one tab; getTabTitle may return null, and the panel then uses only the number.
 */
public interface SpiritTabWidget<T> extends IsWidget {
	public String getTabTitle();
	public IsWidget getTabWidget();
	public String getTabTooltip();
	public void setDataObject(T dataObject);
	public T getDataObject();
	public void setEnabled(boolean isEnabled);
	public boolean isEnabled();

	/**
	 * Registers the listener told when the widget's values change; a widget whose values don't
	 * change ignores it.
	 */
	public default void addTabListener(SpiritTabListener<T> tabListener) {
	}
}
