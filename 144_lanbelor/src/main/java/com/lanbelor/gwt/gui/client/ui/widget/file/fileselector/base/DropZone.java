/*
 * Turns any GWT widget into a drag-and-drop target by registering DOM handlers for drop,
 * dragenter, dragover, dragstart, dragleave and dragend on it. While a drag is over the widget,
 * the CSS class "dz-drag-over" is kept on it so it can be highlighted. A drop is passed on as a
 * DropZoneDropEvent fired on the same widget, which is where addDropZoneDropHandler registers its
 * listeners. The enabled flag is read each time an event arrives, so setEnabled takes effect at
 * once without handlers being added or removed. When disabled, the handlers do nothing and the
 * browser's default drag behaviour applies.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.DropZoneDropEvent;
import com.lanbelor.gwt.javascript.client.api.JavaScriptUtil;

public class DropZone
{
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Constants ***
	------------------------------------------------------------------------------------------------------------------*/
	protected static final String CSS_CLASS_DRAG_OVER = "dz-drag-over";
	
	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Properties ***
	------------------------------------------------------------------------------------------------------------------*/
	protected boolean justEnteredDescendant = false;
	
	protected boolean enabled = true;
	
	/**
	 * Both where drop events are fired and where drop handlers are registered, so the two must
	 * stay the same widget.
	 */
	protected Widget wrappedWidget;
	
	
	/*------------------------------------------------------------------------------------------------------------------
	- 		*** Constructors ***
	------------------------------------------------------------------------------------------------------------------*/
	public DropZone(final Widget widgetToWrap)
	{
		this.wrappedWidget = widgetToWrap;
		this.initDropZone(widgetToWrap);
	}

	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Methods ***
	------------------------------------------------------------------------------------------------------------------*/
	protected void initDropZone(final Widget widget)
	{
		// All handlers are registered once, at construction, and stay for the widget's lifetime;
		// enabling and disabling only changes what they do.
		widget.addDomHandler(new DropHandler()
		{
			@Override
			public void onDrop(final DropEvent event)
			{
				if(DropZone.this.enabled)
				{
					widget.removeStyleName(CSS_CLASS_DRAG_OVER);
					
					DropZone.this.handleDrop(event);

					// Cancelling the drop stops the browser from applying its default handling to
					// the dropped data, such as opening a dropped file.
					event.preventDefault();
					event.stopPropagation();
				}
			}
		}, DropEvent.getType());
		
		widget.addDomHandler(new DragEnterHandler()
		{
			@Override
			public void onDragEnter(final DragEnterEvent event)
			{
				if(DropZone.this.enabled)
				{
					widget.addStyleName(CSS_CLASS_DRAG_OVER);
					
				    // A dragenter from a child element bubbles up here with that child as its
				    // target, so the target is checked to tell the two cases apart.
				    final Element elementEventTarget = Element.as(event.getNativeEvent().getEventTarget());

				    if(widget.getElement().equals(elementEventTarget))
				    {
				    	// Event triggered directly on this element
				    	DropZone.this.justEnteredDescendant = false;
				    }
				    else
				    {
				    	// The flag is read by the dragleave handler. That handler relies on the
				    	// browser firing dragenter on the newly entered child before dragleave on
				    	// this element, so that moving into a child does not clear the highlight.
				    	if(JavaScriptUtil.isDescendantOfParent(widget.getElement(), elementEventTarget))
				    	{
				    		// Event triggered on a descendant of this element
				    		DropZone.this.justEnteredDescendant = true;
				    	}
				    }
					
					event.preventDefault();
					event.stopPropagation();
				}
			}
		}, DragEnterEvent.getType());
		
		widget.addDomHandler(new DragOverHandler()
		{
			@Override
			public void onDragOver(final DragOverEvent event)
			{
				if(DropZone.this.enabled)
				{
					// The browser allows a drop only where dragover has been cancelled; without
					// this, onDrop would never run.
					event.preventDefault();
					event.stopPropagation();
				}
			}
		}, DragOverEvent.getType());
		
		widget.addDomHandler(new DragStartHandler()
		{
			@Override
			public void onDragStart(final DragStartEvent event)
			{
				if(DropZone.this.enabled)
				{
					// Covers drags that begin on an element inside the widget, not only drags
					// coming in from outside.
					widget.addStyleName(CSS_CLASS_DRAG_OVER);
				}
			}
		}, DragStartEvent.getType());
		
		widget.addDomHandler(new DragLeaveHandler()
		{
			@Override
			public void onDragLeave(final DragLeaveEvent event)
			{
				if(DropZone.this.enabled)
				{
				    final Element elementEventTarget = Element.as(event.getNativeEvent().getEventTarget());

				    // A dragleave that bubbles up from a child is ignored; only leaving this
				    // element itself can remove the highlight.
				    if(widget.getElement().equals(elementEventTarget))
				    {
				    	// Event triggered directly on this element
				    	if(!DropZone.this.justEnteredDescendant)
				    	{
				        	widget.removeStyleName(CSS_CLASS_DRAG_OVER);
				    	}
				    	
				    	// The flag is cleared after each leave on this element. So a move into a
				    	// child (enter on the child, then leave on the parent) keeps the class
				    	// once, and a later leave to the outside removes it.
				    	DropZone.this.justEnteredDescendant = false;
				    }
				}
			}
		}, DragLeaveEvent.getType());
		
		widget.addDomHandler(new DragEndHandler()
		{
			@Override
			public void onDragEnd(final DragEndEvent event)
			{
				if(DropZone.this.enabled)
				{
					widget.removeStyleName(CSS_CLASS_DRAG_OVER);
				}
			}
		}, DragEndEvent.getType());
	}
	
	protected void handleDrop(final DropEvent event)
	{
		// Fired on the wrapped widget, not on this object, so listeners must be registered through
		// addDropZoneDropHandler or directly on that widget.
		DropZoneDropEvent.fire(this.wrappedWidget, event);
	}
	
	public HandlerRegistration addDropZoneDropHandler(final DropZoneDropEvent.DropZoneDropHandler<DropEvent> handler)
	{
		// The caller's handler is wrapped in a delegate. Removing through the returned
		// registration removes the wrapper, which is the only link to the caller's handler.
		return this.wrappedWidget.addHandler(new DropZoneDropEvent.DropZoneDropHandler<DropEvent>()
		{
			@Override
			public void onDrop(final DropZoneDropEvent<DropEvent> event)
			{
				handler.onDrop(event);
			}
		}, DropZoneDropEvent.getType());
	}


	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
