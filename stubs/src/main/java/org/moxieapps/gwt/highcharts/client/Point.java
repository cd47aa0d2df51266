/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A point of a series: x and y, or x with a low and a high value (column ranges).
 */
public class Point {

	private final Number x;
	private final Number y;
	private final Number low;
	private final Number high;
	private String color;
	Series series;

	public Point(Number x, Number y) {
		this.x = x;
		this.y = y;
		this.low = null;
		this.high = null;
	}

	public Point(Number x, Number low, Number high) {
		this.x = x;
		this.y = null;
		this.low = low;
		this.high = high;
	}

	public Point setColor(String color) {
		this.color = color;
		return this;
	}

	public Number getX() {
		return x;
	}

	public Number getY() {
		return y;
	}

	public Number getLow() {
		return low;
	}

	public Number getHigh() {
		return high;
	}

	String getColor() {
		return (color != null) ? color : (series != null) ? series.getColor() : null;
	}

	/**
	 * A script object with the point's series (and its colour), as Highcharts hands it to scripts.
	 */
	public JavaScriptObject getNativePoint() {
		return createNativePoint((series != null) ? series.getNativeSeries() : null);
	}

	private static native JavaScriptObject createNativePoint(JavaScriptObject nativeSeries) /*-{
		return { series : nativeSeries };
	}-*/;
}
