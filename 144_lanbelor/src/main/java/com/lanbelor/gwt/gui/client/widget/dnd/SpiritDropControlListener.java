package com.lanbelor.gwt.gui.client.widget.dnd;

/**
 * A drop counts only when the dragged object has a drop target at release.
 */
public interface SpiritDropControlListener {
	/** Fired when the source-object is drop on its target-object */
	public void onDrop(SpiritDragObject source, SpiritDragDropObjectWrapper target);
}
