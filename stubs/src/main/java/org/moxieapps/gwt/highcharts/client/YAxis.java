/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import org.moxieapps.gwt.highcharts.client.labels.YAxisLabels;

public class YAxis extends Axis<YAxis> {

	YAxisLabels labels;

	public YAxis(BaseChart<?> chart) {
		super(chart);
	}

	public YAxis setLabels(YAxisLabels labels) {
		this.labels = labels;
		return this;
	}
}
