package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.user.client.ui.Label;

/**
 * Simple SpiritAbstractTooltipLabel with mouse listener registration, the tooltip text is supplied by getLabelTooltipText
 */
public abstract class SpiritAbstractTooltipLabel extends Label
{
	/**
	 * Get Tooltip Text, must be defined in the extended class
	 * @return String
	 */
	public abstract String getLabelTooltipText();
	
	/**
	 * Constructor
	 * 
	 * @param labelText String
	 */
	public SpiritAbstractTooltipLabel(final String labelText)
	{
		// Defaults to 500 ms before showing, 5000 ms before auto-hiding, and the "tooltip" style.
		this(labelText, "tooltip");
	}
	/**
	 * Constructor
	 * 
	 * @param labelText	String
	 * @param style String
	 */
	public SpiritAbstractTooltipLabel(final String labelText, final String style)
	{
		// Initials
		setText(labelText);

		// Add MouseListeners to calculate tooltip position. Hover listener will
		// show the tooltip
		SpiritAbstractTooltipListener tooltip = new SpiritAbstractTooltipListener(500, 5000, style) 
		{

			@Override
			public String getTooltipText()
			{
				// The text is read on every show, so subclasses can return a different text each
				// time.
				return getLabelTooltipText();
			}

		};
		// All three handlers are needed: move tracks the pointer, over starts the delayed show,
		// and out hides it.
		addMouseOverHandler(tooltip);
		addMouseOutHandler(tooltip);
		addMouseMoveHandler(tooltip);
	}
}
