package com.lanbelor.gwt.gui.client.widget.dnd;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * SpiritDragDropObject combines SpiritDropObject and
 * SpiritDragObject. When dragging objects over other DragDropobjects an event
 * will be fired to a listener.
 * 
 * @see	SpiritDragDropController, SpiritDropObjectListener
 */
public class SpiritDragDropObject extends SpiritDragObject
{
	/**
	 * Told about enter and leave when this object acts as a drop zone. This is separate from the
	 * drag listeners in the superclass.
	 */
	private List<SpiritDropObjectListener> listener = new ArrayList<SpiritDropObjectListener>();
	
	public SpiritDragDropObject(Widget inner) {
		// Drag handling, cursor style and event sinking all come from SpiritDragObject.
		super(inner);
	}

	/**
	 * Adds a listener that keeps track of right dropping
	 * 
	 * @param drop_listener
	 */
	public void addDropObjectListener(SpiritDropObjectListener drop_listener) {
		// Duplicates are allowed, and a listener added twice is notified twice.
		this.listener.add(drop_listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param drop_listener
	 */
	public void removeDropObjectListener(SpiritDropObjectListener drop_listener) {
		this.listener.remove(drop_listener);
	}

	/**
	 * Fires an event to all listeners that
	 * a SpiritDragObject has entered this SpiritDragDropObject
	 * 
	 * @param source	The dragged object, that has entered
	 */
	public void onEnter(SpiritDragObject source) {
		// Index loop over the live list: a listener added during notification is also called in
		// the same pass.
		for(int i = 0; i < this.listener.size(); i++)
			this.listener.get(i).onEnter(source, this);
	}
	
	/**
	 * Fires an event to all listeners that
	 * a SpiritDragObject has left this SpiritDragDropObject
	 * 
	 * @param source	The dragged object, that has left
	 */
	public void onLeave(SpiritDragObject source) {
		// Fired by the controller on a miss as well as on a real exit from this zone.
		for(int i = 0; i < this.listener.size(); i++)
			this.listener.get(i).onLeave(source, this);
	}
}
