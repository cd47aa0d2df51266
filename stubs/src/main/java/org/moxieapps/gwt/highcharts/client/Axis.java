/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README). Its native axis is a script object of
 * the fields the code sets (title, labels) and of the plot band calls, which the drawing follows.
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
	private JavaScriptObject nativeAxis;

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
		if (nativeAxis != null) {
			setNativeTitle(nativeAxis, title.text);
		}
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

	/**
	 * The axis as scripts see it: title.text, labels.enabled, labels.formatter (called with this.value) and
	 * labels.style.color are drawn; addPlotBand({from, to, color}) adds a band, removePlotBand(id) removes the bands
	 * of the id (the bands added here have none).
	 */
	public JavaScriptObject getNativeAxis() {
		if (nativeAxis == null) {
			nativeAxis = createNativeAxis(title.text);
		}
		return nativeAxis;
	}

	private native JavaScriptObject createNativeAxis(String titleText) /*-{
		var axis = this;
		return {
			title : { text : titleText },
			labels : { enabled : true, style : {} },
			addPlotBand : $entry(function(band) {
				axis.@org.moxieapps.gwt.highcharts.client.Axis::addPlotBand(DDLjava/lang/String;)(band.from, band.to, band.color);
			}),
			removePlotBand : $entry(function(id) {
				if (id === undefined) {
					axis.@org.moxieapps.gwt.highcharts.client.Axis::removePlotBands()();
				}
			})
		};
	}-*/;

	private static native void setNativeTitle(JavaScriptObject axis, String text) /*-{
		axis.title.text = text;
	}-*/;

	private void addPlotBand(double from, double to, String color) {
		plotBands.add(new PlotBand().setFrom(from).setTo(to).setColor(color));
		chart.redraw();
	}

	private void removePlotBands() {
		plotBands.clear();
		chart.redraw();
	}

	String getTitleText() {
		return (nativeAxis == null) ? title.text : getNativeTitle(nativeAxis);
	}

	private static native String getNativeTitle(JavaScriptObject axis) /*-{
		return (axis.title.text == null) ? null : String(axis.title.text);
	}-*/;

	/**
	 * The label of the value: the native formatter's text (else the value), null where the labels are disabled.
	 */
	String getLabel(double value, String text) {
		return (nativeAxis == null) ? text : getNativeLabel(nativeAxis, value, text);
	}

	private static native String getNativeLabel(JavaScriptObject axis, double value, String text) /*-{
		if (axis.labels.enabled === false) {
			return null;
		}
		return axis.labels.formatter ? String(axis.labels.formatter.call({ value : value })) : text;
	}-*/;

	/**
	 * The colour of the labels (labels.style.color), null for the default.
	 */
	String getLabelColor() {
		return (nativeAxis == null) ? null : getNativeLabelColor(nativeAxis);
	}

	private static native String getNativeLabelColor(JavaScriptObject axis) /*-{
		return axis.labels.style.color || null;
	}-*/;
}
