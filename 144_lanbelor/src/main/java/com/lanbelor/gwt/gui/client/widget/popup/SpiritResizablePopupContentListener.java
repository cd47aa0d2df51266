package com.lanbelor.gwt.gui.client.widget.popup;

/**
 * Told when the content of a resizable popup asks to close it.
 */
public interface SpiritResizablePopupContentListener {
	public void onClose();
}
