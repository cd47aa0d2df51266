/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client.labels;

import org.moxieapps.gwt.highcharts.client.Style;

public class PlotBandLabel {

	private String text;
	private Style style;

	public PlotBandLabel setText(String text) {
		this.text = text;
		return this;
	}

	public PlotBandLabel setStyle(Style style) {
		this.style = style;
		return this;
	}

	public String getText() {
		return text;
	}
}
