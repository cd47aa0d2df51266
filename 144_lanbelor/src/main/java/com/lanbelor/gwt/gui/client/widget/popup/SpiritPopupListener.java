/*
 * Receives popup button codes; only question Yes reads the result.
 */
package com.lanbelor.gwt.gui.client.widget.popup;

public interface SpiritPopupListener {

	boolean onAction(int action);
}
