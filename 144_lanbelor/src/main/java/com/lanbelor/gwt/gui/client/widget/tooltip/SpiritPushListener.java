package com.lanbelor.gwt.gui.client.widget.tooltip;

/**
 * Callback for push-button clicks; thrown exceptions are left to the caller.
 */
public interface SpiritPushListener
{
	/**
	 * Action on click, including exception
	 * @param button
	 * @throws Exception
	 */
	void onClick(SpiritTooltipPushButton button) throws Exception;
}
