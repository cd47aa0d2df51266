/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

public class ToolTip {

	boolean shared;
	boolean crosshairs;
	ToolTipFormatter formatter;

	public ToolTip setShared(boolean shared) {
		this.shared = shared;
		return this;
	}

	public ToolTip setCrosshairs(boolean crosshairs) {
		this.crosshairs = crosshairs;
		return this;
	}

	public ToolTip setFormatter(ToolTipFormatter formatter) {
		this.formatter = formatter;
		return this;
	}
}
