package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.user.client.ui.Image;

/**
 * Simple SpiritTooltipImage with mouse listener registration, can be re-defined with setTooltipText method.
 */
public class SpiritTooltipImage extends Image
{

	private SpiritTooltipListener tooltip;
	
	/**
	 * Constructor
	 * 
	 * @param url String
	 * @param tooltip_text	String
	 */
	public SpiritTooltipImage (String url, String tooltip_text)
	{
	    // The text is not checked for null. A null text attaches the listener, which then shows
	    // nothing on hover.
	    super(url);
		// Initials
		tooltip = null; 

		// Create tooltip
		tooltip = new SpiritTooltipListener(tooltip_text);
		
		// Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
		addMouseOverHandler(tooltip);
		addMouseOutHandler(tooltip);
		addMouseMoveHandler(tooltip);
	}
	
	/**
	 * Set Tooltip Text
	 * @param tooltip_text	String
	 */
	public void setTooltipText(final String tooltip_text)
	{
		// The listener always exists here, so this only swaps the text.
		tooltip.setTooltipText(tooltip_text);
	}

}
