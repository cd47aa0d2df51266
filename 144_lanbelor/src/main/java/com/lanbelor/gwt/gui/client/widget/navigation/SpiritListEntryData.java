/*
 * Full-width grid with no cell padding or spacing that adds a highlight style on hover and keeps
 * it while the entry is marked selected. It registers itself as its own mouse over and mouse out
 * handler. The selected flag, shared by setSelected and both handlers, decides whether hovering
 * changes the style.
 */
package com.lanbelor.gwt.gui.client.widget.navigation;

import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Grid;

public class SpiritListEntryData extends Grid implements HasMouseOverHandlers, HasMouseOutHandlers, MouseOverHandler,
		MouseOutHandler {

	/**
	 * When true, the hover handlers leave the highlight style alone.
	 */
	private boolean isSelected = false;

	public SpiritListEntryData(int rows, int columns) {
		super(rows, columns);
		setWidth("100%");
		setCellPadding(0);
		setCellSpacing(0);

		addStyleName("reportListContextSeparator");

		addMouseOverHandler(this);
		addMouseOutHandler(this);

		sinkEvents(Event.ONMOUSEOVER | Event.ONMOUSEOUT);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Deselecting removes the highlight even if the pointer is still over the entry.
		if (isSelected) {
			addStyleName("reportListContextSelect");
		} else {
			removeStyleName("reportListContextSelect");
		}
	}

	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	@Override
	public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
		return addDomHandler(handler, MouseOutEvent.getType());
	}

	@Override
	public void onMouseOver(MouseOverEvent event) {
		if (!isSelected) {
			addStyleName("reportListContextSelect");
		}
	}

	@Override
	public void onMouseOut(MouseOutEvent event) {
		// Only unselected entries react to the pointer, so a selected entry stays highlighted
		// after mouse out.
		if (!isSelected) {
			removeStyleName("reportListContextSelect");
		}
	}
}
