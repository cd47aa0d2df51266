package com.lanbelor.gwt.gui.client.widget.dnd;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * SpiritDragObject wraps a Simple-Panel with drag-able modifiers and provides
 * an event listener for the SpiritDragDropController class. It differentiates
 * between dragging and clicking with a boolean flag. <br>
 * When droping a SpiritDragObject to a SpiritDropObject or SpiritDragDropObject
 * the SpiritDragObject refers its current SpiritDropObject/SpiritDragDropObject.
 *
 * @see	SpiritDragDropController, SpiritDragObjectListener
 */
public class SpiritDragObject extends SpiritDragDropObjectWrapper implements HasMouseDownHandlers, HasMouseUpHandlers,
																			 HasMouseMoveHandlers, Event.NativePreviewHandler
{
	/**
	 * Null means the object is currently over no drop zone. The controller sets this while the
	 * object is moved.
	 */
	private SpiritDragDropObjectWrapper dropTarget = null;
	/**
	 * Holds the mouse offset inside the element at mouse-down, not the element's position.
	 */
	private int dragStartX, dragStartY;
	/**
	 * Null until the first mouse-down.
	 */
	private String start_position = null;
	private String start_left = null, start_top = null;
	private boolean dragDone = false;
	private List<SpiritDragObjectListener> listener = new ArrayList<SpiritDragObjectListener>();
	
	public SpiritDragObject(Widget inner) {
		super(inner);
		// Replaces all style names on the panel, including ones set earlier.
		setStyleName("moveCursor");
		
		// Keeps any events already sunk and adds the mouse events. Without this the DOM handlers
		// below receive nothing.
		DOM.sinkEvents(this.getElement(), DOM.getEventsSunk(this.getElement()) | Event.ONMOUSEMOVE | Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONMOUSEOVER | Event.ONMOUSEOUT);
		
		final DraggableMouseHandler drag_handler = new DraggableMouseHandler();
		this.addMouseDownHandler(drag_handler);
		this.addMouseUpHandler(drag_handler);
		this.addMouseMoveHandler(drag_handler);
	}

	/**
	 * Clears the target without firing onLeave. Callers fire it themselves if needed.
	 */
	public void resetDropTarget(){
		dropTarget = null;
	}
	
	public void setDropTarget(SpiritDragDropObjectWrapper dropTarget){
		// Only setting null over an existing target fires onLeave. Switching from one target to
		// another fires nothing here.
		if(dropTarget == null && this.dropTarget != null) {
			if(this.dropTarget instanceof SpiritDropObject)
				((SpiritDropObject)this.dropTarget).onLeave(this);
			else if(this.dropTarget instanceof SpiritDragDropObject)
				((SpiritDragDropObject)this.dropTarget).onLeave(this);
		}
		
		this.dropTarget = dropTarget;
	}

	public SpiritDragDropObjectWrapper getDropTarget(){
		return dropTarget;
	}

	/**
	 * Add a listener to the drag object to be notified on drag and drop events
	 * 
	 * @param drag_listener
	 */
	public void addDragObjectListener(SpiritDragObjectListener drag_listener) {
		this.listener.add(drag_listener);
	}

	/**
	 * Remove the drag listener
	 * 
	 * @param drag_listener
	 */
	public void removeDragObjectListener(SpiritDragObjectListener drag_listener) {
		this.listener.remove(drag_listener);
	}
	
	public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {
        return addDomHandler(handler, MouseDownEvent.getType());
	}

	public HandlerRegistration addMouseUpHandler(MouseUpHandler handler) {
        return addDomHandler(handler, MouseUpEvent.getType());
	}

	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
        return addDomHandler(handler, MouseMoveEvent.getType());
	}

	public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		if(event.getTypeInt() == Event.ONMOUSEDOWN) {
			// Stops default browser actions such as text selection or native image drag when
			// pressing inside this element.
			if(DOM.isOrHasChild(this.getElement(), DOM.eventGetTarget(Event.getCurrentEvent()))) 	
				DOM.eventPreventDefault(Event.getCurrentEvent());
		}
	}

	/**
	 * Resets the position of the drag object to the original position
	 * on the screen.
	 */
	public void resetToStartPosition() {
		// Restores the position style saved at mouse-down, which may be the empty string.
		DOM.setStyleAttribute(this.getElement(), "position", start_position);
		DOM.setStyleAttribute(this.getElement(), "left", start_left);
		DOM.setStyleAttribute(this.getElement(), "top", start_top);
		// Unmarks the zone but keeps it as the drop target.
		if(this.getDropTarget() != null)
			this.getDropTarget().setStyleName("dnd-outDropZone");
	}

	/**
	 * Interal class to handle the moving mechanism
	 */
	private class DraggableMouseHandler implements MouseDownHandler, MouseUpHandler, MouseMoveHandler {
		/**
		 * Boolean flag indicating if the object is being dragged.
		 */
		private boolean dragging = false;
		
		public void onMouseDown(MouseDownEvent event) {
			// Ignore the right mouse button.
		    if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT)
		      return;

		    // Any button other than right starts a drag.
		    if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT)
		      return;
		    
		    // Save the current position style and the click offset of the mouse
			start_position = DOM.getStyleAttribute(getElement(), "position");
			start_left = DOM.getStyleAttribute(getElement(), "left");
			start_top = DOM.getStyleAttribute(getElement(), "top");
			// event.getX() is relative to this element. Example: a click 15 px in from the left
			// edge gives dragStartX 15.
			dragStartX = event.getX();
			dragStartY = event.getY();

			// Caculate the new position of the object and ensure, that it stays on the screen
			int newX = Math.max(0, event.getX() + getAbsoluteLeft() - dragStartX);
			// Here this works out to max(0, current absolute position). With absolute left 120,
			// newX is 120, so the element stays in place as it switches to absolute positioning.
			int newY = Math.max(0, event.getY() + getAbsoluteTop() - dragStartY);
			
			// Set the new position on the computed values.
			// Also change the CSS-layout for the location/position
			DOM.setStyleAttribute(getElement(), "position", "absolute");
			DOM.setStyleAttribute(getElement(), "left", newX + "px");
			DOM.setStyleAttribute(getElement(), "top", newY + "px");
			
			dragging = true;
			// Capture sends later mouse events to this element even when the pointer leaves it, so
			// fast moves do not lose the drag.
			DOM.setCapture(getElement());
			
			// Notify the listener
			for(int i = 0; i < listener.size(); i++)
				listener.get(i).onDrag(SpiritDragObject.this);
		}
		
		public void onMouseUp(MouseUpEvent event) {
			// Ignore the right mouse button.
		    if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT)
		      return;

		    // The capture is released on any non-right button.
		    if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT)
		      return;
		    if (!dragging)
		      return;
		    
		    // As the mouse is released, the object is now drop.
			dragging = false;
			
			// Must happen before listeners run so that one left without capture cannot keep
			// capturing mouse events.
			DOM.releaseCapture(getElement());
			
			// If the dragDone-flag is set, the mouse was moved beyond its original click
			// position and the object was moved. Otherwise a normal click is in fact.
			if(dragDone) {
				// Notify the listener about the dropping
				for(int i = 0; i < listener.size(); i++)
					listener.get(i).onDrop(SpiritDragObject.this);
			}
			else {
				// A plain click: put the object back to its start position
				resetToStartPosition();
				// Send an onclick event to all listener
				for(int i = 0; i < listener.size(); i++)
					listener.get(i).onClick(SpiritDragObject.this);
			}
			// Reset the flag to restore the normal state
			dragDone = false;
		}
		
		/**
		 * dragDone turns true on the first move after mouse-down, even a 1-pixel one, so the
		 * release then counts as a drop, not a click.
		 */
		public void onMouseMove(MouseMoveEvent event) {
			// Only move the object while a drag is in progress.
			if(dragging) {
				// If the mouse moves while dragging, the object is definitely dragged.
				// So set the Drag-done flag
				dragDone = true;
				// Calculates the new offset of the mouse
				int newX = Math.max(0, event.getX() + getAbsoluteLeft() - dragStartX);
				// Example: absolute left 120, start offset 15 and pointer now at x 25 gives newX
				// 130, so the element follows the pointer by 10 px. Values are clamped to 0 so it
				// never leaves the page's top or left edge.
				int newY = Math.max(0, event.getY() + getAbsoluteTop() - dragStartY);
				
				// Move the object over the panel.
				DOM.setStyleAttribute(getElement(), "left", newX + "px");
				// Move listeners run after the element has been repositioned, so hit tests see the
				// new coordinates.
				DOM.setStyleAttribute(getElement(), "top", newY + "px");
				
				// And notify the listener
				for(int i = 0; i < listener.size(); i++)
					listener.get(i).onMove(SpiritDragObject.this);
			}
		}
	}

	/**
	 * Will return true when the object is not dropped but moved in any direction. Will
	 * be reset when the mouse button is released.
	 * 
	 * @return	true - when the object is moved somehow<br>
	 * 			false - otherwise (object is on its "desk")
	 */
	public boolean dragDone() {
		// Reads false again after every mouse-up.
		return dragDone;
	}
}
