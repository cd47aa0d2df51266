/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * Label formats of a date-time axis in the strftime-like notation of Highcharts ("%e.%b").
 */
public class DateTimeLabelFormats {

	String month;
	String year;

	public DateTimeLabelFormats setMonth(String month) {
		this.month = month;
		return this;
	}

	public DateTimeLabelFormats setYear(String year) {
		this.year = year;
		return this;
	}
}
