package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * A timer that can repeat itself forever.
 */
public class PollingTimer extends Timer {
	
	/** List of <code>PollingTimerListener</code> added to the timer. */
	private List<PollingTimerListener> listeners = new ArrayList<PollingTimerListener>();
	
	
	/**
	 * Set the polling time period.
	 * <p />
	 * @param periodInMillis the time period in millis.
	 */
	public void setPollingTime(final int periodInMillis) {
		// Each call to scheduleRepeating replaces the previous schedule. The period is in
		// milliseconds.
		scheduleRepeating(periodInMillis);
	}
	
	
	/**
	 * Method invoked when the <code>Timer</code> is run.
	 * <p />
	 * Informs the <code>PollingTimerListener</code>s that the time
	 * has passed.
	 */
	public void run() {
		
		// Listeners are notified in the order they were added. A listener must not add or remove
		// listeners from inside onTimePassed, or the iterator throws
		// ConcurrentModificationException.
		for (PollingTimerListener listener : listeners) {
			listener.onTimePassed();
		}
	}
	
	
	/**
	 * Adds a <code>PollingTimerListener</code>.
	 * <p />
	 * @param listener the <code>PollingTimerListener</code>.
	 */
	public void addPollingTimerListener(final PollingTimerListener listener) {
		// Duplicates are allowed, and a listener added twice is notified twice.
		listeners.add(listener);
	}
	
	
	/**
	 * Removes a <code>PollingTimerListener</code>.
	 * <p />
	 * @param listener the <code>PollingTimerListener</code>.
	 */
	public void removePollingTimerListener(final PollingTimerListener listener) {
		listeners.remove(listener);
	}
}
