package com.lanbelor.gwt.gui.client.widget.dnd;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * SpiritDropObject will fire an event to a listener when an move-able
 * SpiritDragObject is over it. This will fire when the object enters and
 * leaves the drop-dialog.
 *
 * @see	SpiritDragDropController, SpiritDragObjectListener
 */
public class SpiritDropObject extends SpiritDragDropObjectWrapper
{
	/**
	 * Notified as drag objects enter and leave. The same listener may be added more than once.
	 */
	private List<SpiritDropObjectListener> listener = new ArrayList<SpiritDropObjectListener>();
	
	public SpiritDropObject(Widget inner) {
		// This object can only receive drops. It sinks no mouse events of its own.
		super(inner);
	}

	/**
	 * Adds a listener that keeps track of right dropping
	 * 
	 * @param drop_listener
	 */
	public void addDropObjectListener(SpiritDropObjectListener drop_listener) {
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
	 * a SpiritDragObject has entered this SpiritDropObject
	 * 
	 * @param source	The dragged object, that has entered
	 */
	public void onEnter(SpiritDragObject source) {
		// Listeners are called in the order they were added.
		for(int i = 0; i < this.listener.size(); i++)
			this.listener.get(i).onEnter(source, this);
	}

	/**
	 * Fires an event to all listeners that
	 * a SpiritDragObject has left this SpiritDropObject
	 * 
	 * @param source	The dragged object, that has left
	 */
	public void onLeave(SpiritDragObject source) {
		// May fire without a previous onEnter, since the controller calls it on every miss.
		for(int i = 0; i < this.listener.size(); i++)
			this.listener.get(i).onLeave(source, this);
	}
}
