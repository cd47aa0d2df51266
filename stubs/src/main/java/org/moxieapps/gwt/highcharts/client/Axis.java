/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README). There is no Highcharts script
 * behind it, so the getNative...() objects are null.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An axis of a chart: its type, title, plot bands and where it is drawn.
 */
public abstract class Axis<T extends Axis<T>> {

	public enum Type {
		LINEAR, DATE_TIME
	}

	protected final BaseChart<?> chart;
	Type type = Type.LINEAR;
	AxisTitle title = new AxisTitle();
	final List<PlotBand> plotBands = new ArrayList<PlotBand>();
	boolean opposite;
	Number gridLineWidth;

	protected Axis(BaseChart<?> chart) {
		this.chart = chart;
	}

	@SuppressWarnings("unchecked")
	public T setType(Type type) {
		this.type = type;
		chart.redraw();
		return (T) this;
	}

	public T setAxisTitleText(String text) {
		return setAxisTitle(new AxisTitle().setText(text));
	}

	@SuppressWarnings("unchecked")
	public T setAxisTitle(AxisTitle title) {
		this.title = title;
		chart.redraw();
		return (T) this;
	}

	public PlotBand createPlotBand() {
		return new PlotBand();
	}

	@SuppressWarnings("unchecked")
	public T setPlotBands(PlotBand... plotBands) {
		this.plotBands.clear();
		this.plotBands.addAll(Arrays.asList(plotBands));
		chart.redraw();
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setOpposite(boolean opposite) {
		this.opposite = opposite;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setGridLineWidth(Number gridLineWidth) {
		this.gridLineWidth = gridLineWidth;
		return (T) this;
	}

	public JavaScriptObject getNativeAxis() {
		return null;
	}
}
