package com.lanbelor.gwt.gui.client.widget.dnd;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/** SpiritDragDropObjectWrapper is the common super class of SpiritDropObject and SpiritDragObject */
public class SpiritDragDropObjectWrapper extends SimplePanel
{
	/**
	 * The wrapped widget becomes the single child of this SimplePanel, so position and size checks
	 * use the panel around it.
	 */
	public SpiritDragDropObjectWrapper(Widget inner) {
		super();
		// SimplePanel holds one widget, so this panel always wraps exactly the widget it was
		// constructed with.
		this.add(inner);
	}
}
