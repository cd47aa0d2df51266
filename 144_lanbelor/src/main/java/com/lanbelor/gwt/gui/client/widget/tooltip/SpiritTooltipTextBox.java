package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.user.client.ui.TextBox;

/**
 * @name SpiritTooltipTextBox
 * @description Generates a textbox with a tooltip
 * */
public class SpiritTooltipTextBox extends TextBox {

	/**
	 * Stays null until a non-null tooltip text is given, so the mouse handlers are registered at
	 * most once per textbox.
	 */
	private SpiritTooltipListener tooltip = null; // The tooltip
	/**
	 * Kept so that a tooltip created later by setTooltipText uses the same style as one created in
	 * the constructor.
	 */
	private String style = null; // The style of the tooltip

	/**
	 * 
	 * @param textBoxText = the text to set in the textbox
	 * @param tooltipText = the text to set as tooltip
	 */
	public SpiritTooltipTextBox(String textBoxText, String tooltipText) {
		// Uses "tooltip" as the style when the caller gives none.
		this(textBoxText, tooltipText, "tooltip"); // Call the main constructor with tooltip as default style
	}

	/**
	 * 
	 * @param textBoxText = the text to set in the textbox
	 * @param tooltipText = the text to set as tooltip
	 * @param style       = the style of the tooltip
	 */
	public SpiritTooltipTextBox(String textBoxText, String tooltipText, String style) {
		setText(textBoxText); // Set the text in the textbox
		this.style = style; // Save the style

		// Add the tooltip listener if there is a text
		if (tooltipText != null) {
			// Generate the tooltip
			tooltip = new SpiritTooltipListener(tooltipText, 500, 5000, style); // Time after which the tooltip is
			// displayed (500ms) and the time after
			// which the tooltip disappears if the
			// button is not clicked (5000ms)

			// Set the listener of the tooltip
			addMouseOverHandler(tooltip); // Show the tooltip on mouse over
			// The same listener object handles over, out and move, so one instance follows the
			// whole hover cycle.
			addMouseOutHandler(tooltip); // Remove the tooltip on mouse out
			addMouseMoveHandler(tooltip); // Move the tooltip with the mouse movement
		}
	}

	/**
	 * 
	 * @param tooltipText = the text to set as tooltip
	 */
	public void setTooltipText(String tooltipText) {
		// Check if there is text
		if (tooltipText != null) {
			// Check if a tooltip exists
			if (tooltip == null) {
				// Generate the tooltip
				tooltip = new SpiritTooltipListener(tooltipText, 500, 5000, style); // Time after which the tooltip is
				// displayed (500ms) and the time after
				// which the tooltip disappears if the
				// button is not clicked (5000ms)

				// Set the listener of the tooltip
				addMouseOverHandler(tooltip); // Show the tooltip on mouse over
				addMouseOutHandler(tooltip); // Remove the tooltip on mouse out
				addMouseMoveHandler(tooltip); // Move the tooltip with the mouse movement
			} else {
				// When a tooltip already exists, only its text is replaced, because adding the
				// handlers again would register the same listener twice.
				tooltip.setTooltipText(tooltipText);
			}
		}
	}
}
