package com.lanbelor.gwt.gui.client.widget.dnd;

/** Listener interface for SpiritDropObjects and SpiritDragDropObjects, notified when a dragged object enters or leaves */
public interface SpiritDropObjectListener {
	/**
	 * Overloads are chosen by the static type of the target, so each kind of zone calls only its
	 * matching pair.
	 */
	public void onEnter(SpiritDragObject source, SpiritDragDropObject target);
	public void onEnter(SpiritDragObject source, SpiritDropObject target);
	public void onLeave(SpiritDragObject source, SpiritDragDropObject target);
	public void onLeave(SpiritDragObject source, SpiritDropObject target);
}
