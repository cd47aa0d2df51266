/*
 * Callbacks a drag object fires on press, each move while pressed, and release.
 */
package com.lanbelor.gwt.gui.client.widget.dnd;

/** Listener interface for SpiritDragObjects */
public interface SpiritDragObjectListener {
	public void onDrag(SpiritDragObject source);
	public void onMove(SpiritDragObject source);
	public void onDrop(SpiritDragObject source);
	/**
	 * Fires instead of onDrop when released without moving; the position is reset first.
	 */
	public void onClick(SpiritDragObject source);
}
