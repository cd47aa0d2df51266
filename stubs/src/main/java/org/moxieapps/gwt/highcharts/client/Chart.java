/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * A chart of series of points (see BaseChart).
 */
public class Chart extends BaseChart<Chart> {

	public Series createSeries() {
		return new Series(this);
	}

	public Chart addSeries(Series series) {
		this.series.add(series);
		redraw();
		return this;
	}

	public Chart removeAllSeries() {
		return removeAllSeries(true);
	}

	public Chart removeAllSeries(boolean redraw) {
		series.clear();
		if (redraw) {
			redraw();
		}
		return this;
	}

	public Series[] getSeries() {
		return series.toArray(new Series[series.size()]);
	}

	public Series getSeries(String id) {
		for (Series current : series) {
			if (current.getId().equals(id)) {
				return current;
			}
		}
		return null;
	}
}
