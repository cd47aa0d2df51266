/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.WaitConfig), which no reachable registry serves:
 * how a progress bar runs while it waits (ms between steps, ms until it stops, steps across the bar).
 */
package com.gwtext.client.widgets;

public class WaitConfig {
	int interval = 1000;
	int duration = 0;
	int increment = 10;

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * 0: runs until the bar is reset.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}
}
