/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * Options for all charts of the page.
 */
public class Highcharts {

	static Options options = new Options();

	public static void setOptions(Options options) {
		Highcharts.options = options;
	}

	public static class Options {

		Global global = new Global();

		public Options setGlobal(Global global) {
			this.global = global;
			return this;
		}
	}
}
