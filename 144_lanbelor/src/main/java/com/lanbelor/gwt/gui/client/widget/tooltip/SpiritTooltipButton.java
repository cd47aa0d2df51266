package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.user.client.ui.Button;

/**
 * Simple SpiritTooltipButton with mouse listener registration, can be re-defined with setTooltipText method.
 */
public class SpiritTooltipButton extends Button {

    private SpiritTooltipListener tooltip;	// tooltip listener
    private String style;					// style

    /**
     * Constructor
     *
     * @param button_text String
     * @param tooltip_text String
     */
    public SpiritTooltipButton(String button_text, String tooltip_text) {
        this(button_text, tooltip_text, "tooltip");
    }

    /**
     * Constructor
     *
     * @param button_text	String
     * @param tooltip_text	String
     * @param style		String
     */
    public SpiritTooltipButton(String button_text, String tooltip_text, String style) {
        // Initials
        tooltip = null;
        // The style is kept so a listener created later by setTooltipText uses the same style.
        this.style = null;

        // Initials
        setText(button_text);
        this.style = style;

        // Create tooltip
        if (tooltip_text != null) {
            // With null text no listener is attached until setTooltipText is given non-null text.
            tooltip = new SpiritTooltipListener(tooltip_text, 500, 5000, style);

            // Add MouseListeners to calculate tooltip position. Hover listener
            // will show the tooltip
            addMouseOverHandler(tooltip);
            addMouseOutHandler(tooltip);
            addMouseMoveHandler(tooltip);
        }
    }

    /**
     * Set Tooltip text
     *
     * @param tooltip_text String
     */
    public void setTooltipText(final String tooltip_text) {
        // A null text is ignored, so this cannot clear an existing tooltip.
        if (tooltip_text != null) {
            if (tooltip == null) {
                // Created lazily the first time, so the handlers are registered only once per
                // button.
                tooltip = new SpiritTooltipListener(tooltip_text, 500, 5000, style);

                // Add MouseListeners to calculate tooltip position. Hover
                // listener will show the tooltip
                addMouseOverHandler(tooltip);
                addMouseOutHandler(tooltip);
                addMouseMoveHandler(tooltip);

            } else {
                tooltip.setTooltipText(tooltip_text);
            }
        }
    }

}
