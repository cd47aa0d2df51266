package com.lanbelor.gwt.gui.client.widget.contextmenu;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.HasContextMenuHandlers;
import com.google.gwt.event.dom.client.HasDoubleClickHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Represents a grid as s container for a context menu and handles the context menu events.
 * An instance of a context menu can be added by calling the function {@link #addSpiritContextMenu(SpiritContextMenu)} or {@link #addSpiritContextMenu(SpiritContextMenu, int)},
 * which opens the context menu on a mouse click.
 */
public class SpiritContextGrid extends Grid implements HasDoubleClickHandlers, HasMouseMoveHandlers,
	HasMouseDownHandlers, HasContextMenuHandlers, MouseMoveHandler, MouseDownHandler, ContextMenuHandler {
	/**	The context menu **/
	private SpiritContextMenu menu = null;
	
	/** X-position of the mouse **/
	private int x = 0;
	
	/** Y-position of the mouse **/
	private int y = 0;
	
	/** Represents the used mouse button for showing the context menu. Can be the left-, right- or the double-click.
	 * @see NativeEvent#BUTTON_LEFT
	 * @see NativeEvent#BUTTON_RIGHT
	 * @see NativeEvent#BUTTON_LEFT
	 */
	private int usedMouseEvent = NativeEvent.BUTTON_RIGHT;
	
	/** Represents the state, where the context menu y-position is aligned to the context grid or to the mouse (y-position).
	 * If true, the menu y-position is aligned to the context grid otherwise to the mouse (y-position).
	 */
	private boolean aligneMenuYToContextGrid = false;
	
	/** Represents the close-time of the context menu **/
	private long closeTime = 0;
	
	/**
	 * Creates a new instance of SpiritContextGrid
	 * @param rows The amount of grid rows
	 * @param columns The amount of grid columns
	 */
	private boolean enabled = true;

	public SpiritContextGrid(int rows, int columns) {
		// Mouse up, mouse down, double click and context menu events are sunk so the DOM handlers
		// added below receive them.
		super(rows, columns);
		// This grid registers itself as its own move, down and context-menu handler, so the last
		// pointer position is always known when a menu opens.
		sinkEvents(Event.ONMOUSEUP | Event.ONMOUSEDOWN | Event.ONDBLCLICK | Event.ONCONTEXTMENU);
		addMouseMoveHandler(this);
		addMouseDownHandler(this);
		addContextMenuHandler(this);
	}

	/**
	 * Adds the given context menu. With this function a mouse right-click on this grid let the context menu appear.
	 * @param menu The context menu to add.
	 */
	public void addSpiritContextMenu(SpiritContextMenu menu) {
		this.menu = menu;
	}
	
	/**
	 * Adds the given context menu. To let the context menu appear, the user needs to click on this grid
	 * with the given mouse button event usedMouseEvent of type {@link NativeEvent}
	 * @param menu The context menu to add.
	 * @param usedMouseEvent The used mouse button event
	 * @see NativeEvent#BUTTON_LEFT
	 * @see NativeEvent#BUTTON_RIGHT
	 * @see NativeEvent#BUTTON_LEFT
	 */
	public void addSpiritContextMenu(SpiritContextMenu menu, int usedMouseEvent) {
		this.usedMouseEvent = usedMouseEvent;
		this.menu = menu;
		
		// For a non-right button the close time is recorded, so the same mouse-down that closes
		// the auto-hide popup does not reopen it at once in onMouseDown.
		if(this.usedMouseEvent != NativeEvent.BUTTON_RIGHT) {
			this.menu.addCloseHandler(new CloseHandler<PopupPanel>() {
				@Override
				public void onClose(CloseEvent<PopupPanel> event) {
					closeTime	=	System.currentTimeMillis();
				}
			});
		}
	}
	
	/**
	 * @see HasDoubleClickHandlers#addDoubleClickHandler(DoubleClickHandler)
	 * @see DoubleClickEvent
	 * @see DoubleClickHandler
	 */
	@Override
	public HandlerRegistration addDoubleClickHandler(final DoubleClickHandler handler) {
		return addDomHandler(handler, DoubleClickEvent.getType());
	}

	/**
	 * @see HasMouseMoveHandlers#addMouseMoveHandler(MouseMoveHandler)
	 * @see MouseMoveEvent
	 * @see MouseMoveHandler
	 */
	@Override
	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
		return addDomHandler(handler, MouseMoveEvent.getType());
	}

	/**
	 * @see MouseMoveHandler#onMouseMove(MouseMoveEvent)
	 * @see MouseMoveEvent
	 * @see MouseMoveHandler
	 */
	@Override
	public void onMouseMove(MouseMoveEvent event) {
		x	=	event.getX();
		y	=	event.getY();
	}

	/**
	 * @see HasMouseDownHandlers#addMouseDownHandler(MouseDownHandler)
	 * @see MouseDownEvent
	 * @see MouseDownHandler
	 */
	@Override
	public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {
		return addDomHandler(handler, MouseDownEvent.getType());
	}

	/**
	 * @see MouseDownHandler#onMouseDown(MouseDownEvent)
	 * @see MouseDownEvent
	 * @see MouseDownHandler
	 */
	@Override
	public void onMouseDown(MouseDownEvent event) {
		if(menu == null)
			return;
		
		if(event.getNativeButton() == usedMouseEvent) {			
			// In Opera the menu is opened from mouse-down and the default action is suppressed;
			// elsewhere the right button is left to onContextMenu.
			if(getBrowserName().toLowerCase().contains("opera")) {
				event.preventDefault();
				event.stopPropagation();
			
				//Opera workaround
				focusWorkaround(); 
				showContextMenu();
				
				// Capture is set and released straight away on the menu element, which only moves
				// capture away from the grid without keeping it.
				DOM.setCapture(menu.getElement());
				DOM.releaseCapture(menu.getElement());
			} else {
				// A right button is handled by onContextMenu, so only other buttons open the menu
				// here; handling it in both places would show it twice.
				if(usedMouseEvent != NativeEvent.BUTTON_RIGHT) {
					// A press within 100 ms of the menu closing is taken as the click that closed
					// it and is ignored.
					if(System.currentTimeMillis() - closeTime < 100)
						return;
					
					event.preventDefault();
					event.stopPropagation();
					
					showContextMenu();
					
					DOM.setCapture(menu.getElement());
					DOM.releaseCapture(menu.getElement());
				}
			}			
		}		
	}
	
	/**
	 * @see HasContextMenuHandlers#addContextMenuHandler(ContextMenuHandler)
	 * @see ContextMenuEvent
	 * @see ContextMenuHandler
	 */
	@Override
	public HandlerRegistration addContextMenuHandler(ContextMenuHandler handler) {
		return addDomHandler(handler, ContextMenuEvent.getType());
	}

	/**
	 * @see ContextMenuHandler#onContextMenu(ContextMenuEvent)
	 * @see ContextMenuEvent
	 * @see ContextMenuHandler
	 */
	@Override
	public void onContextMenu(ContextMenuEvent event) {
		if(menu == null || usedMouseEvent != NativeEvent.BUTTON_RIGHT)
			return;
		
		// Suppressing the default stops the browser's own context menu from appearing over this
		// one.
		event.preventDefault();
		event.stopPropagation();
		
		showContextMenu();
	}
	
	/**
	 * Whether the context menu opens; a disabled grid keeps it closed.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Shows the context menu
	 */
	public void showContextMenu() {
		if(!enabled || menu == null)
			return;
		// x and y are relative to this grid, as recorded by onMouseMove, so the absolute offset is
		// added. When aligned to the grid the menu opens just below the grid's bottom edge
		// instead.
		menu.show(getBestX(this), !aligneMenuYToContextGrid ? y + getAbsoluteTop() : getAbsoluteTop() + getOffsetHeight());
	}
	
	/**
	 * Calculate the best position pixel position (in PopupPanel) for the X-coordinate,
	 * based on the browser window, or any widget of type {@link Frame}
	 * @param w The widget
	 * @return The X-coordinate of the PopupPanel (Context menu)
	 */
	private int getBestX(Widget w) {
		// Walks up the parent chain until a Frame or the top widget is found, and clamps the menu
		// so its left edge stays at least 100 px inside that width. For example, with x 40, a left
		// offset of 900 and a client width of 1000, the menu is placed at 900, not 940.
		if(w instanceof Frame) {										//check if a frame already exist and get the absolute x
			int nx	=	x + getAbsoluteLeft();
			if(nx > w.getOffsetWidth() - 100) 			// check for X-range bounds
				return w.getOffsetWidth() - 100;
			else
				return nx;
		} else if(w.getParent() == null) {								// the current widget (frame or other) has no parent anymore... the browser window is reached
			int nx	=	x + getAbsoluteLeft();
			if(nx > Window.getClientWidth() - 100)		// Check for X-range bounds
				return Window.getClientWidth() - 100;
			else
				return nx;
		} else
			return getBestX(w.getParent());
	}
	
	/**
	 * Returns the state, if the context menu's y-position is aligned to the context grid or to the mouse (y-position).
	 * @return Returns true, if the menu y-position is aligned to the context grid otherwise false to the mouse (y-position).
	 */
	public boolean isAligneYToContextGrid() {
		// The getter and setter names differ, so both must be kept in mind when searching for
		// uses.
		return aligneMenuYToContextGrid;
	}

	/**
	 * Sets the state, if the context menu's y-position is aligned to the context grid or to the mouse (y-position).
	 * @param aligneMenuYToContextGrid if set to true, the menu y-position is aligned to the context grid otherwise to the mouse (y-position)
	 */
	public void setAligneMenuYToContextGrid(boolean aligneMenuYToContextGrid) {
		this.aligneMenuYToContextGrid = aligneMenuYToContextGrid;
	}

	/**
	 * Returns the client browser's user agent string, which names the browser
	 * @return The client browser's user agent
	 */
	private native static String getBrowserName() /*-{ 
	  return navigator.userAgent; 
	}-*/;
	
	/**
	 * @return always false
	 */
	private native static boolean focusWorkaround() /*-{
		$doc.body.focus();
		return false;
	}-*/;
}
