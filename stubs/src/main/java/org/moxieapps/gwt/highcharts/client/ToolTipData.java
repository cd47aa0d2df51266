/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import java.util.List;

/**
 * The points under the mouse that a tooltip shows: one per series where the tooltip is shared.
 */
public class ToolTipData {

	private final List<Point> points;

	public ToolTipData(List<Point> points) {
		this.points = points;
	}

	public int getPointsLength() {
		return points.size();
	}

	public Point getPoint() {
		return points.get(0);
	}

	public String getSeriesId() {
		return getSeriesId(0);
	}

	public String getSeriesId(int index) {
		return points.get(index).series.getId();
	}

	public String getSeriesName() {
		return getSeriesName(0);
	}

	public String getSeriesName(int index) {
		return points.get(index).series.getName();
	}

	public double getYAsDouble() {
		return getYAsDouble(0);
	}

	public double getYAsDouble(int index) {
		return points.get(index).getY().doubleValue();
	}

	public long getXAsLong() {
		return points.get(0).getX().longValue();
	}
}
