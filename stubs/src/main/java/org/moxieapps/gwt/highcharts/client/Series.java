/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README). Its native series is a script
 * object with the series' colour, which 058's tooltip formatters read.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.plotOptions.PlotOptions;

/**
 * A named series of points of a chart, drawn in the chart's type unless it has its own.
 */
public class Series extends Configurable<Series> {

	public enum Type {
		LINE, SPLINE, SCATTER, COLUMN_RANGE
	}

	private static int nextId = 0;

	private final BaseChart<?> chart;
	private final String id = "series" + (nextId++);
	private final List<Point> points = new ArrayList<Point>();
	private String name;
	private Type type;
	private PlotOptions<?> plotOptions;
	private int yAxis;

	public Series(BaseChart<?> chart) {
		this.chart = chart;
	}

	public Series setName(String name) {
		this.name = name;
		return this;
	}

	public Series setType(Type type) {
		this.type = type;
		return this;
	}

	/**
	 * Draws the series against the chart's y axis of the index.
	 */
	public Series setYAxis(int yAxis) {
		this.yAxis = yAxis;
		return this;
	}

	public Series setPlotOptions(PlotOptions<?> plotOptions) {
		this.plotOptions = plotOptions;
		return this;
	}

	public Series addPoint(Point point) {
		point.series = this;
		points.add(point);
		chart.redraw();
		return this;
	}

	public Point[] getPoints() {
		return points.toArray(new Point[points.size()]);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The series' options as JSON: text as strings, numbers and booleans as such.
	 */
	public JSONObject getOptions() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> option : options.entrySet()) {
			Object value = option.getValue();
			if (value instanceof Number) {
				json.put(option.getKey(), new JSONNumber(((Number) value).doubleValue()));
			} else if (value instanceof Boolean) {
				json.put(option.getKey(), JSONBoolean.getInstance((Boolean) value));
			} else if (value != null) {
				json.put(option.getKey(), new JSONString(value.toString()));
			}
		}
		return json;
	}

	/**
	 * The series as scripts see it: its colour as color and options.color, in the form in which the browser
	 * gives a CSS colour back ("rgb(144, 237, 125)").
	 */
	public JavaScriptObject getNativeSeries() {
		return createNativeSeries(getColor());
	}

	private static native JavaScriptObject createNativeSeries(String color) /*-{
		var style = $doc.createElement('span').style;
		style.color = color;
		return { color : style.color, options : { color : style.color } };
	}-*/;

	int getYAxis() {
		return yAxis;
	}

	Type getType() {
		return (type != null) ? type : chart.type;
	}

	PlotOptions<?> getPlotOptions() {
		return plotOptions;
	}

	String getColor() {
		Object color = options.get("color");
		return (color != null) ? color.toString() : "#7cb5ec";
	}

	boolean isShownInLegend() {
		return !Boolean.FALSE.equals(options.get("showInLegend"));
	}
}
