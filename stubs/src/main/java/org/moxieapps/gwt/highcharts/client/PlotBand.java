/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import org.moxieapps.gwt.highcharts.client.labels.PlotBandLabel;

/**
 * A coloured band of an axis between two values.
 */
public class PlotBand {

	Number from;
	Number to;
	String color;
	PlotBandLabel label;

	public PlotBand setFrom(Number from) {
		this.from = from;
		return this;
	}

	public PlotBand setTo(Number to) {
		this.to = to;
		return this;
	}

	public PlotBand setColor(String color) {
		this.color = color;
		return this;
	}

	public PlotBand setLabel(PlotBandLabel label) {
		this.label = label;
		return this;
	}
}
