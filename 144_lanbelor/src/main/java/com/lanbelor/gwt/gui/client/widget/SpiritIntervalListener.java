package com.lanbelor.gwt.gui.client.widget;

/**
 * Listens for an interval event.
 * Methods needs to be implemented by an implementation class.
 * 
 *
 */
public interface SpiritIntervalListener {

	/**
	 * Called if an interval has been reached.
	 */
	public void onIntervalReached();
}
