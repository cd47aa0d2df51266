/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

public class Global {

	boolean useUTC = true;

	public Global setUseUTC(boolean useUTC) {
		this.useUTC = useUTC;
		return this;
	}
}
