/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client.events;

/**
 * The new range of an axis, in axis values; null where the range is reset.
 */
public class AxisSetExtremesEvent {

	private final Number min;
	private final Number max;

	public AxisSetExtremesEvent(Number min, Number max) {
		this.min = min;
		this.max = max;
	}

	public Number getMin() {
		return min;
	}

	public Number getMax() {
		return max;
	}
}
