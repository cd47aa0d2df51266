package com.lanbelor.gwt.gui.client.widget.togglepanel;

import com.google.gwt.event.dom.client.ClickHandler;

/**
 * A panel that can be minimized (folded to its maximize button, which shows its name) and opened
 * again, and closed by its close button.
 */
public interface TogglePanel {

	boolean isOpen();

	/**
	 * Shows the panel open (header and content) or folded (maximize button only).
	 */
	void setOpen(boolean open);

	void addClickHandlerButtonMinimize(ClickHandler clickHandler);

	void addClickHandlerButtonMaximize(ClickHandler clickHandler);

	void addClickHandlerButtonClose(ClickHandler clickHandler);

	void setName(String name);
}
