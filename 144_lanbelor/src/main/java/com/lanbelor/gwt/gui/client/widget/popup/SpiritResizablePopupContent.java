package com.lanbelor.gwt.gui.client.widget.popup;

/**
 * Content of a resizable popup that can ask the popup to close.
 */
public interface SpiritResizablePopupContent {
	public void addSpiritResizablePopupContentListener(SpiritResizablePopupContentListener listener);

	public void removeSpiritResizablePopupContentListener(SpiritResizablePopupContentListener listener);
}
