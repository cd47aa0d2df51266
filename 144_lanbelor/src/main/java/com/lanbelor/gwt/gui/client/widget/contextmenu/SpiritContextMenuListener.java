package com.lanbelor.gwt.gui.client.widget.contextmenu;

/**
 * Represents a common SpiritContextMenuListener for the {@link SpiritContextMenu}.
 * A receiver (implements this interface!) can receive context menu events.
 */
public interface SpiritContextMenuListener {
	/**
	 * Called once per click on any item of the menu, or of a submenu the listener was propagated
	 * to.
	 */
	public void onContextItemSelect(SpiritContextItem contextItem);
}
