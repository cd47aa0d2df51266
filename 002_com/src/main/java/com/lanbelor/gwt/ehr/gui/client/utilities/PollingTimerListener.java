package com.lanbelor.gwt.ehr.gui.client.utilities;

/**
 * A callback to receive when the
 * polling timer has run.
 */
public interface PollingTimerListener {
	
	/**
	 * The method will be called after a time
	 * period has passed. After the polling
	 * has been started.
	 */
	public void onTimePassed();

}
