/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

public class AxisTitle {

	String text;
	Style style;

	public AxisTitle setText(String text) {
		this.text = text;
		return this;
	}

	public AxisTitle setStyle(Style style) {
		this.style = style;
		return this;
	}
}
