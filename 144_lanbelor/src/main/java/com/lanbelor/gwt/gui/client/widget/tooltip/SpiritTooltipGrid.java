/*
 * A GWT Grid that feeds one SpiritTooltipListener from its own mouse over, out and move DOM events
 * and can also take click handlers. The constructor creates the listener and registers it for
 * those three events. The tooltip setters and getters forward to that one listener, so the grid
 * itself keeps no tooltip state.
 */
package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Grid;

/**
 * A grid that shows a tooltip while the mouse is over it and can be clicked.
 */
public class SpiritTooltipGrid extends Grid implements HasMouseOverHandlers, HasMouseOutHandlers, HasMouseMoveHandlers, HasClickHandlers {

	/**
	 * The one listener created by the constructor. The setters change it in place, so new text or
	 * timing applies on the next hover without registering the handlers again.
	 */
	private SpiritTooltipListener tooltip;

	public SpiritTooltipGrid(final String tooltipText) {
		// Yields a grid of one cell.
		this(1, 1, tooltipText);
	}

	public SpiritTooltipGrid(final int rows, final int columns, final String tooltipText) {
		super(rows, columns);
		tooltip = new SpiritTooltipListener(tooltipText);
		// These calls run during construction and go through the overrides below, so the listener
		// receives browser events from the grid's element.
		addMouseOverHandler(tooltip);
		addMouseOutHandler(tooltip);
		addMouseMoveHandler(tooltip);
	}

	public void setTooltipText(final String tooltipText) {
		tooltip.setTooltipText(tooltipText);
	}

	public String getTooltipText() {
		return tooltip.getTooltipText();
	}

	/**
	 * How long the mouse rests before the tooltip shows (milliseconds).
	 */
	public void setFadeInTime(int milliseconds) {
		tooltip.setFadeInTime(milliseconds);
	}

	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		// Registers the handler for the DOM event on the grid's own element. The returned
		// registration removes it again.
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	@Override
	public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
		return addDomHandler(handler, MouseOutEvent.getType());
	}

	@Override
	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
		return addDomHandler(handler, MouseMoveEvent.getType());
	}

	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Clicks anywhere on the grid's element, its cells included, reach the handler.
		return addDomHandler(handler, ClickEvent.getType());
	}
}
