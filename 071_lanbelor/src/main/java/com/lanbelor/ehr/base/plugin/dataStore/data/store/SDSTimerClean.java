package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.Serializable;

/**
 * Timer of the CLEAN_ON_TIMER_END handling: an entry is removed once it is in the store for longer
 * than the given seconds.
 */
public class SDSTimerClean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int timeInSeconds = 0;

	public SDSTimerClean(int timeInSeconds) {
		this.timeInSeconds = timeInSeconds;
	}

	public int getTimeInSeconds() {
		return timeInSeconds;
	}

	@Override
	public String toString() {
		return "SDSTimerClean :"+timeInSeconds+" sec";
	}
}
