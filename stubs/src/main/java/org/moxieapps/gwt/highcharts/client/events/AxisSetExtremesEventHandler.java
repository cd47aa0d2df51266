/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client.events;

public interface AxisSetExtremesEventHandler {

	/**
	 * @return true to apply the new range.
	 */
	boolean onSetExtremes(AxisSetExtremesEvent axisSetExtremesEvent);
}
