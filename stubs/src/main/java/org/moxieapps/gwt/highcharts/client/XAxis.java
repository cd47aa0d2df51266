/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import org.moxieapps.gwt.highcharts.client.events.AxisSetExtremesEvent;
import org.moxieapps.gwt.highcharts.client.events.AxisSetExtremesEventHandler;

public class XAxis extends Axis<XAxis> {

	DateTimeLabelFormats dateTimeLabelFormats = new DateTimeLabelFormats();
	AxisSetExtremesEventHandler axisSetExtremesEventHandler;

	public XAxis(BaseChart<?> chart) {
		super(chart);
	}

	public XAxis setDateTimeLabelFormats(DateTimeLabelFormats dateTimeLabelFormats) {
		this.dateTimeLabelFormats = dateTimeLabelFormats;
		return this;
	}

	public XAxis setAxisSetExtremesEventHandler(AxisSetExtremesEventHandler axisSetExtremesEventHandler) {
		this.axisSetExtremesEventHandler = axisSetExtremesEventHandler;
		return this;
	}

	/**
	 * The x range zoomed to (null, null: zoomed out), applied where the handler allows it.
	 */
	boolean setExtremes(Number min, Number max) {
		return axisSetExtremesEventHandler == null || axisSetExtremesEventHandler.onSetExtremes(new AxisSetExtremesEvent(min, max));
	}
}
