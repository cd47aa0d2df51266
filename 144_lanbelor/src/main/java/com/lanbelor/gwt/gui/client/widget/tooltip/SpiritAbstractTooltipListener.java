package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;

/**
 * GWT extremely simple tooltip event handler class.
 * Brief description:
 * 	-calculates popup position for the widget
 * 	-waits a predefined time before showing the tooltip and auto-hides after the predefined time
 * 
 * The tooltip text is supplied by getTooltipText and may change on-the-fly.
 * You can re-define the time before showing
 * You can re-define the delay for hiding the tooltip automatically
 * You can simple add extra class style name for the popup onto your css file to get better look.
 * 
 * 
 */
public abstract class SpiritAbstractTooltipListener implements MouseOverHandler, MouseOutHandler, MouseMoveHandler {

    /**
     * Not read by this class; the timings always come from the constructor.
     */
    private static final int DEFAULT_FADE_IN = 500;
    private static final int DEFAULT_DELAY = 5000;
    private static final String DEFAULT_TOOLTIP_STYLE = "tooltip";

    private Tooltip tooltip;
    private String tooltip_text;
    private String styleName;
    private int fade_in_time;
    private int delay;
    private int offsetX;
    private int offsetY;

    public abstract String getTooltipText();

    /**
     * Constructor
     */
    public SpiritAbstractTooltipListener(int fade_in_time, int delay, String styleName) {
        this.fade_in_time = fade_in_time;
        this.delay = delay;
        if (styleName == null) {
            this.styleName = DEFAULT_TOOLTIP_STYLE;
        } else {
            this.styleName = styleName;
        }
    }

    /**
     * Set time before triggering of the popup
     *
     * @param milliseconds
     */
    public void setFadeInTime(int milliseconds) {
        fade_in_time = milliseconds;
    }

    /**
     * Set time to show the popup before triggering of the automatic hiding effect
     *
     * @param milliseconds
     */
    public void setDelayTime(int milliseconds) {
        delay = milliseconds;
    }

    public void onMouseOver(MouseOverEvent event) {

        // Null or empty text shows nothing, and any earlier popup is left as it is.
        if (getTooltipText() == null || getTooltipText().length() == 0) {
            return;
        }

        // -1, -1 means "use the last mouse position recorded by onMouseMove".
        show(-1, -1);
    }

    /**
     * Show this tooltip. First left and top values are the visual parameters of
     * the visual body of the popup.
     *
     * @param left	int
     * @param top	int
     */
    public void show(final int left, final int top) {

        // A new popup is built on each hover, so a text change applies to the next show. The field
        // is replaced before the timer fires, so onMouseOut only hides the newest popup.
        final Tooltip popup = new Tooltip(getTooltipText(), delay, styleName);
        tooltip = popup;
        Timer t = new Timer() {

            public void run() {
                // Both coordinates must be given. If either is -1, the last mouse position is used
                // instead.
                if (left != -1 && top != -1) {
                    popup.show(left, top);
                } else {
                    popup.show(offsetX, offsetY);
                }
            }
        };
        // Nothing cancels this timer, so the popup can still appear after the mouse has left
        // during the fade-in time.
        t.schedule(fade_in_time);

    }

    /**
     * Triggers for the MouseHandler (mouse out)
     *
     * @param event	MouseOutEvent
     */
    public void onMouseOut(MouseOutEvent event) {

        if (tooltip != null) {
            tooltip.hide();
            // hide() alone is not relied on; hiding the element as well keeps it invisible even if
            // a pending show timer still calls show on it.
            tooltip.setVisible(false);
        }
    }

    /**
     * Triggers for the MouseHandler (mouse move)
     *
     * @param event	MouseMoveEvent
     */
    public void onMouseMove(MouseMoveEvent event) {
        // The offsets are relative to the widget, so adding its absolute position gives page
        // coordinates. The event source must be a UIObject or the cast fails.
        offsetX = event.getX() + ((UIObject) event.getSource()).getAbsoluteLeft();
        offsetY = event.getY() + ((UIObject) event.getSource()).getAbsoluteTop();
    }

    /**
     * Tooltip
     *
     */
    private class Tooltip extends PopupPanel {

        private int delay;

        public Tooltip(String text, int delay, String styleName) {
            // Auto-hide is on, so a click outside the popup closes it.
            super(true);
            this.delay = delay;
            HTML contents = new HTML("");
            // A null text throws here. Newlines become line breaks, and the text is inserted as
            // HTML without escaping.
            contents.setHTML(text.replace("\n", "<br>"));
            add(contents);
            setStyleName(styleName);
        }

        public void show(int left, int top) {
            // The popup sits 10 px left of and 10 px below the point, e.g. a mouse at (200, 300)
            // places it at (190, 310).
            setPopupPosition(left - 10, top + 10);
            show();
            Timer t = new Timer() {

                @Override
                public void run() {
                    hide();
                }
            };
            t.schedule(delay);
        }

        @Override
        public boolean onEventPreview(Event event) {
            int type = DOM.eventGetType(event);

            // Only mouse-out hides the popup. Every event is still allowed through.
            switch (type) {
                case Event.ONMOUSEOUT:
                    hide();
                    return true;
            }
            return true;
        }
    }
}
