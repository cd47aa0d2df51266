/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README). Its native chart is a script object
 * whose zoomOut() zooms the chart out.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.moxieapps.gwt.highcharts.client.plotOptions.ColumnRangePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

/**
 * A chart widget: its settings, axes and series, drawn again as SVG after every change. Dragging
 * over the chart zooms the x axis (where the zoom type allows it), a double click zooms out; the
 * tooltip shows what the formatter makes of the points nearest to the mouse.
 */
public abstract class BaseChart<T extends BaseChart<T>> extends Widget {

	public enum ZoomType {
		X, Y, X_AND_Y
	}

	static final int HEIGHT = 250;
	static final int MARGIN = 40;

	Series.Type type = Series.Type.LINE;
	String title = "";
	int marginRight;
	Credits credits;
	ZoomType zoomType;
	ToolTip toolTip;
	ColumnRangePlotOptions columnRangePlotOptions;
	ScatterPlotOptions scatterPlotOptions;
	String loadingText;
	final XAxis xAxis = new XAxis(this);
	final List<YAxis> yAxes = new ArrayList<YAxis>();
	final List<Series> series = new ArrayList<Series>();
	final Map<String, Object> options = new LinkedHashMap<String, Object>();
	Number zoomMin;
	Number zoomMax;
	private int dragStartX = -1;
	private JavaScriptObject nativeChart;

	protected BaseChart() {
		setElement(Document.get().createDivElement());
		getElement().getStyle().setProperty("position", "relative");
		sinkEvents(Event.ONMOUSEMOVE | Event.ONMOUSEOUT | Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONDBLCLICK);
		yAxes.add(new YAxis(this));
	}

	@SuppressWarnings("unchecked")
	private T self() {
		redraw();
		return (T) this;
	}

	/**
	 * Sets an option by its path ("chart/panning"); the stand-in keeps it.
	 */
	public T setOption(String path, Object value) {
		options.put(path, value);
		return self();
	}

	public T setType(Series.Type type) {
		this.type = type;
		return self();
	}

	public T setChartTitleText(String title) {
		this.title = title;
		return self();
	}

	public T setMarginRight(Number marginRight) {
		this.marginRight = marginRight.intValue();
		return self();
	}

	public T setCredits(Credits credits) {
		this.credits = credits;
		return self();
	}

	public T setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType;
		return self();
	}

	public T setToolTip(ToolTip toolTip) {
		this.toolTip = toolTip;
		return self();
	}

	public T setColumnRangePlotOptions(ColumnRangePlotOptions columnRangePlotOptions) {
		this.columnRangePlotOptions = columnRangePlotOptions;
		return self();
	}

	public T setScatterPlotOptions(ScatterPlotOptions scatterPlotOptions) {
		this.scatterPlotOptions = scatterPlotOptions;
		return self();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return getYAxis(0);
	}

	/**
	 * The y axis of the index; axes up to it are added as they are asked for.
	 */
	public YAxis getYAxis(int index) {
		while (yAxes.size() <= index) {
			yAxes.add(new YAxis(this));
		}
		return yAxes.get(index);
	}

	public T showLoading(String loadingText) {
		this.loadingText = loadingText;
		return self();
	}

	public T hideLoading() {
		this.loadingText = null;
		return self();
	}

	/**
	 * Draws the chart again for the current width of its container.
	 */
	public T reflow() {
		return self();
	}

	/**
	 * The chart as scripts see it: zoomOut() shows the whole x range again, as a double click does.
	 */
	public JavaScriptObject getNativeChart() {
		if (nativeChart == null) {
			nativeChart = createNativeChart();
		}
		return nativeChart;
	}

	private native JavaScriptObject createNativeChart() /*-{
		var chart = this;
		return { zoomOut : $entry(function() { chart.@org.moxieapps.gwt.highcharts.client.BaseChart::zoomOut()(); }) };
	}-*/;

	private void zoomOut() {
		if (zoomMin != null && xAxis.setExtremes(null, null)) {
			zoomMin = null;
			zoomMax = null;
			redraw();
		}
	}

	void redraw() {
		getElement().setInnerHTML(ChartRenderer.render(this, getWidth()));
	}

	int getWidth() {
		int width = getElement().getOffsetWidth();
		return (width > 2 * MARGIN) ? width : 400;
	}

	@Override
	public void onBrowserEvent(Event event) {
		super.onBrowserEvent(event);
		int x = event.getClientX() - getElement().getAbsoluteLeft();
		switch (event.getTypeInt()) {
		case Event.ONMOUSEDOWN:
			dragStartX = x;
			event.preventDefault();
			break;
		case Event.ONMOUSEUP:
			if (zoomType != null && zoomType != ZoomType.Y && dragStartX >= 0 && Math.abs(x - dragStartX) > 5) {
				double[] range = ChartRenderer.xRange(this);
				int width = getWidth() - 2 * MARGIN - marginRight;
				double from = range[0] + (Math.min(x, dragStartX) - MARGIN) * (range[1] - range[0]) / width;
				double to = range[0] + (Math.max(x, dragStartX) - MARGIN) * (range[1] - range[0]) / width;
				if (xAxis.setExtremes(from, to)) {
					zoomMin = from;
					zoomMax = to;
					redraw();
				}
			}
			dragStartX = -1;
			break;
		case Event.ONDBLCLICK:
			zoomOut();
			break;
		case Event.ONMOUSEMOVE:
			ChartRenderer.showToolTip(this, x);
			break;
		case Event.ONMOUSEOUT:
			ChartRenderer.showToolTip(this, -1);
			break;
		default:
			break;
		}
	}
}
