package com.lanbelor.gwt.gui.client.widget.tooltip;

/**
 * Callback for toggle-button clicks; thrown exceptions are left to the caller.
 */
public interface SpiritClickListener
{
	/**
	 * Click listener including exception
	 * @param button
	 * @throws Exception
	 */
	void onClick(SpiritTooltipToggleButton button) throws Exception;
}
