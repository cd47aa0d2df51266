package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.user.client.ui.Label;

/**
 * Simple SpiritTooltipLabel with mouse listener registration, can be re-defined with setTooltipText method.
 */
public class SpiritTooltipLabel extends Label {

    private SpiritTooltipListener tooltip;	// tooltip listener
    private String style;					// tooltip style

    /**
     * Constructor
     *
     * @param button_text String
     * @param tooltip_text String
     */
    public SpiritTooltipLabel(String button_text, String tooltip_text) {
        this(button_text, tooltip_text, "tooltip");
    }

    /**
     * Constructor
     *
     * @param label_text String
     * @param tooltip_text String
     * @param style String
     */
    /**
     * @param fade_in_time how long the mouse rests before the tooltip shows (milliseconds)
     * @param delay how long the tooltip stays (milliseconds)
     */
    public SpiritTooltipLabel(String label_text, String tooltip_text, int fade_in_time, int delay) {
        this(label_text, tooltip_text, "tooltip");
        tooltip.setFadeInTime(fade_in_time);
        tooltip.setDelayTime(delay);
    }

    public SpiritTooltipLabel(String label_text, String tooltip_text, String style) {
        // Initials
        tooltip = null;
        // The style is kept so a listener created later in setTooltipText uses the same style.
        this.style = null;

        // Initials
        setText(label_text);
        this.style = style;
        // Create tooltip
        tooltip = new SpiritTooltipListener(tooltip_text, 500, 5000, style);

        // Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
        addMouseOverHandler(tooltip);
        addMouseOutHandler(tooltip);
        addMouseMoveHandler(tooltip);
    }

    /**
     * Set Tooltip text
     *
     * @param tooltip_text	String
     */
    public void setTooltipText(final String tooltip_text) {
        // Unlike the button, null text is passed on here, and passing it silences the tooltip.
        if (tooltip == null) {
            tooltip = new SpiritTooltipListener(tooltip_text, 500, 5000, style);

            // Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
            addMouseOverHandler(tooltip);
            addMouseOutHandler(tooltip);
            addMouseMoveHandler(tooltip);

        } else {
            tooltip.setTooltipText(tooltip_text);
        }
    }
}
