package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.HasContextMenuHandlers;
import com.google.gwt.event.dom.client.HasDoubleClickHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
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
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;

public class SpiritTooltipContextGrid extends Grid implements HasMouseOverHandlers, HasMouseOutHandlers, HasMouseMoveHandlers, HasDoubleClickHandlers, HasMouseDownHandlers, HasContextMenuHandlers, MouseMoveHandler, MouseDownHandler, ContextMenuHandler {

    private SpiritTooltipListener tooltip;
    private SpiritContextMenu menu;
    private int x;
    private int y;
    private int usedMouseEvent;
    private boolean aligneMenuYToContextGrid;
    private long closeTime;

    public SpiritTooltipContextGrid(final String tooltipText) {
        this(1, 1, tooltipText);
    }

    public SpiritTooltipContextGrid(final int rows, final int columns, final String tooltipText) {
        super(rows, columns);
        // Initials
        tooltip = null;
        menu = null;
        x = 0;
        y = 0;

        // 2 is the default "use the context-menu event" mode. In that mode onMouseDown never opens
        // the menu, except on the Opera path.
        usedMouseEvent = 2;
        // Create tooltip
        tooltip = new SpiritTooltipListener(tooltipText);

        // Add MouseListeners to calculate tooltip position. Hover listener will
        // show the tooltip
        addMouseOverHandler(tooltip);
        addMouseOutHandler(tooltip);
        // The listener needs the mouse position in page coordinates; this grid's own onMouseMove
        // records widget-relative coordinates for placing the menu.
        addMouseMoveHandler(tooltip);

        // Sink events to allow proper click detection
        sinkEvents(Event.ONCONTEXTMENU | Event.ONMOUSEUP | Event.ONMOUSEDOWN | Event.ONDBLCLICK);
        // Add listeners
        addMouseMoveHandler(this);
        addMouseDownHandler(this);
        addContextMenuHandler(this);
    }

    public String getTooltipText() {
        return tooltip.getTooltipText();
    }

    /**
     * Set Tooltip Text
     *
     * @param tooltipText The tooltip Text
     *
     */
    public void setTooltipText(final String tooltipText) {
        // The listener is always created in the constructor, so this is never null here.
        tooltip.setTooltipText(tooltipText);
    }

    /**
     * Set time before triggering of the popup
     *
     * @param milliseconds The milliseconds to initiate the tip in
     *
     */
    public void setFadeInTime(final int milliseconds) {
        tooltip.setFadeInTime(milliseconds);
    }

    /**
     * MouseOverHandler
     *
     * @param handler	MouseOverHanlder
     * @return			HandlerRegistration
     */
    @Override
    public HandlerRegistration addMouseOverHandler(final MouseOverHandler handler) {
        // Registered as DOM handlers so the browser events on the grid element reach them.
        return addDomHandler(handler, MouseOverEvent.getType());
    }

    /**
     * MouseOutHandler
     *
     * @param handler	MouseOutHandler
     * @return			HandlerRegistration
     */
    @Override
    public HandlerRegistration addMouseOutHandler(final MouseOutHandler handler) {
        return addDomHandler(handler, MouseOutEvent.getType());
    }

    /**
     * MouseMoveHandler
     *
     * @param handler	MouseMoveHandler
     * @return			HandlerRegistration
     */
    @Override
    public HandlerRegistration addMouseMoveHandler(final MouseMoveHandler handler) {
        return addDomHandler(handler, MouseMoveEvent.getType());
    }

    /**
     * Add a SpiritContextMenu
     *
     * @param menu Will be added to this instance
     *
     */
    public void addSpiritContextMenu(final SpiritContextMenu menu) {
        this.menu = menu;
    }

    /**
     * Add a SpiritContextMenu with the defined mousebutton
     *
     * @param menu The Contextmenu to be added
     * @param usedMouseEvent The defined mouse button to be used for triggering
     *
     */
    public void addSpiritContextMenu(final SpiritContextMenu menu, final int usedMouseEvent) {
        this.usedMouseEvent = usedMouseEvent;
        this.menu = menu;
        // For any button other than 2, record the close time so the click that closes the menu
        // does not reopen it at once.
        if (usedMouseEvent != 2) {
            this.menu.addCloseHandler(new CloseHandler<PopupPanel>() {

                @Override
                public void onClose(final CloseEvent<PopupPanel> event) {
                    closeTime = System.currentTimeMillis();
                }
            });
        }
    }

    @Override
    public HandlerRegistration addDoubleClickHandler(final DoubleClickHandler handler) {
        return addDomHandler(handler, DoubleClickEvent.getType());
    }

    /**
     * EventHandler
     */
    @Override
    public void onMouseMove(final MouseMoveEvent event) {
        // Save position
        x = event.getX();
        y = event.getY();
    }

    @Override
    public HandlerRegistration addMouseDownHandler(final MouseDownHandler handler) {
        return addDomHandler(handler, MouseDownEvent.getType());
    }

    @Override
    public void onMouseDown(final MouseDownEvent event) {
        if (menu == null) {
            return;
        }
        // Compared against the native button code chosen in addSpiritContextMenu.
        if (event.getNativeButton() == usedMouseEvent) {
            // Opera opens the menu on mouse-down for any configured button, including 2.
            if (getBrowserName().toLowerCase().contains("opera")) {
                event.preventDefault();
                event.stopPropagation();
                // Make sure keyboard commands work in Opera
                focusWorkaround();
                showContextMenu();
                // Capturing and then releasing right away only moves the event target to the menu;
                // no capture is kept.
                DOM.setCapture(menu.getElement());
                DOM.releaseCapture(menu.getElement());
            } else {
                if (usedMouseEvent != 2) {
                    // Ignore the click if the menu was closed within the last 100 milliseconds
                    if ((System.currentTimeMillis() - closeTime) < 100){
                        return;
                    }
                    event.preventDefault();
                    event.stopPropagation();
                    showContextMenu();
                    DOM.setCapture(menu.getElement());
                    DOM.releaseCapture(menu.getElement());
                }
            }
        }
    }

    private native static String getBrowserName() /*-{
        var browser = navigator.userAgent;
        return browser;
    }-*/;

    /**
     * The history frame is looked up by id; if it is absent, the getElementById calls yield null
     * and the focus call fails.
     */
    private native static boolean focusWorkaround() /*-{
        $doc.onmouseup = $doc.onkeyup = function() {
           // Touch a focusable element to send the focus back to the document
           $doc.getElementById('__gwt-HistoryFrame') .focus();
           // Remove event handlers
           $doc.onmouseup = $doc.onkeyup = null;
        }

        $entry(function() {
           var f = $doc.getElementById('__gwt-HistoryFrame');
           f.disabled = false;
           f.tabIndex = 1;
           f.focus();
        });
        return true;
     }-*/;

    /**
     * ContextMenuHandler
     *
     * @param handler	ContextMenuHandler
     * @return			HandlerRegistration
     */
    @Override
    public HandlerRegistration addContextMenuHandler(final ContextMenuHandler handler) {
        return addDomHandler(handler, ContextMenuEvent.getType());
    }

    @Override
    public void onContextMenu(final ContextMenuEvent event) {
        if (menu == null || usedMouseEvent != 2) {
            return;
        }

        // Stopping the default keeps the browser's own context menu from appearing over this one.
        event.preventDefault();
        event.stopPropagation();

        // Show context menu
        showContextMenu();
    }

    private void showContextMenu() {
        // Show context menu
        menu.show(getBestX(this), !aligneMenuYToContextGrid ? (y + getAbsoluteTop()) : (getAbsoluteTop() + getOffsetHeight()));
    }

    /**
     * Walks up the parents until it reaches a Frame or the top widget, then limits x so at least
     * 100 px of the menu stay in view.
     */
    private int getBestX(final Widget w) {
        if (w instanceof Frame) {
            // The mouse location in terms of the frame is
            // the mouse location + the absolute left of the grid
            final int nx = x + getAbsoluteLeft();
            // E.g. with a width of 800 and nx = 750, the limit 800 - 100 = 700 applies, so 700 is
            // returned.
            if (nx > (w.getOffsetWidth() - 100)) {
                // We are too far to the right that the menu would
                // not be visible since it might seem to pop up way off screen
                return w.getOffsetWidth() - 100;
            } else {
                return nx;
            }
        } else {
            if (w.getParent() == null) {
                // Same as frame but here we are not in an
                // IFrame but we are inline content. But we
                // can use the client width
                final int nx = x + getAbsoluteLeft();
                // At the root, the window's client width sets the right-hand limit.
                if (nx > (Window.getClientWidth() - 100)) {
                    // We are too far to the right that the menu would
                    // not be visible any more which looks bad
                    return Window.getClientWidth() - 100;
                } else {
                    return nx;
                }
            } else {
                return getBestX(w.getParent());
            }
        }
    }

    /**
     * Whether the context menu is aligned vertically to the bottom of the grid
     *
     * @return	boolean
     */
    public boolean isAligneYToContextGrid() {
        return aligneMenuYToContextGrid;
    }

    public void setAligneMenuYToContextGrid(boolean aligneMenuYToContextGrid) {
        this.aligneMenuYToContextGrid = aligneMenuYToContextGrid;
    }
}
