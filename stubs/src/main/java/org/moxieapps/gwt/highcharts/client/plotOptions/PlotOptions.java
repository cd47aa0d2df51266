/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

public abstract class PlotOptions<T extends PlotOptions<T>> {

	private Marker marker;

	@SuppressWarnings("unchecked")
	public T setMarker(Marker marker) {
		this.marker = marker;
		return (T) this;
	}

	public Marker getMarker() {
		return marker;
	}
}
