/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;

/**
 * Draws a chart as SVG: plot bands, then each series (lines, scatter markers or column ranges),
 * the axis labels and the title; the loading text over it while it is shown.
 */
class ChartRenderer {

	private static final String TOOLTIP_CLASS = "highcharts-standin-tooltip";

	static String render(BaseChart<?> chart, int width) {
		int height = BaseChart.HEIGHT;
		int m = BaseChart.MARGIN;
		double[] xr = xRange(chart);
		double[] yr = yRange(chart, 0);
		Scale s = new Scale(xr, yr, m, width - m - chart.marginRight, height - m, m);
		StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\">");
		for (PlotBand band : chart.getYAxis().plotBands) {
			double top = s.y(band.to.doubleValue());
			double bottom = s.y(band.from.doubleValue());
			svg.append("<rect x=\"" + m + "\" y=\"" + top + "\" width=\"" + (s.x1 - s.x0) + "\" height=\"" + (bottom - top) + "\" fill=\""
					+ attr(band.color) + "\" fill-opacity=\"0.3\"/>");
			if (band.label != null && band.label.getText() != null) {
				svg.append(text(m + 4, top + 12, band.label.getText(), "start"));
			}
		}
		for (Series series : chart.series) {
			s = new Scale(xr, yRange(chart, series.getYAxis()), m, width - m - chart.marginRight, height - m, m);
			String color = attr(series.getColor());
			Point[] points = series.getPoints();
			Series.Type type = series.getType();
			if (type == Series.Type.COLUMN_RANGE) {
				// Without a pointWidth, every column is 5 pixels wide in this stub, where
				// Highcharts derives the column width from the spacing of the points.
				int w = (chart.columnRangePlotOptions != null && chart.columnRangePlotOptions.getPointWidth() != null)
						? chart.columnRangePlotOptions.getPointWidth().intValue() : 5;
				for (Point p : points) {
					double top = s.y(p.getHigh().doubleValue());
					svg.append("<rect x=\"" + (s.x(p.getX().doubleValue()) - w / 2.0) + "\" y=\"" + top + "\" width=\"" + w + "\" height=\""
							+ (s.y(p.getLow().doubleValue()) - top) + "\" fill=\"" + attr(p.getColor()) + "\"/>");
				}
			} else if (type == Series.Type.SCATTER) {
				double r = radius(series, chart);
				for (Point p : points) {
					svg.append("<circle cx=\"" + s.x(p.getX().doubleValue()) + "\" cy=\"" + s.y(p.getY().doubleValue()) + "\" r=\"" + r + "\" fill=\""
							+ attr(p.getColor()) + "\"/>");
				}
			} else {
				// SPLINE falls through to this branch along with LINE and is drawn as straight
				// segments, where Highcharts smooths a spline series into a curve.
				StringBuilder line = new StringBuilder();
				for (Point p : points) {
					line.append(s.x(p.getX().doubleValue())).append(',').append(s.y(p.getY().doubleValue())).append(' ');
					svg.append("<circle cx=\"" + s.x(p.getX().doubleValue()) + "\" cy=\"" + s.y(p.getY().doubleValue()) + "\" r=\""
							+ radius(series, chart) + "\" fill=\"" + color + "\"/>");
				}
				svg.append("<polyline points=\"" + line + "\" fill=\"none\" stroke=\"" + color + "\" stroke-width=\"2\"/>");
			}
		}
		s = new Scale(xr, yr, m, width - m - chart.marginRight, height - m, m);
		svg.append("<line x1=\"" + m + "\" y1=\"" + s.y0 + "\" x2=\"" + s.x1 + "\" y2=\"" + s.y0 + "\" stroke=\"#ccd6eb\"/>");
		if (!chart.series.isEmpty()) {
			// Labels go only at the two ends of each axis, where Highcharts places labels at
			// rounded tick intervals along the whole axis.
			svg.append(text(m, height - m + 16, xLabel(chart, xr[0]), "start"));
			svg.append(text(s.x1, height - m + 16, xLabel(chart, xr[1]), "end"));
			yLabel(svg, chart.getYAxis(), m - 4, s.y1 + 4, yr[1]);
			yLabel(svg, chart.getYAxis(), m - 4, s.y0, yr[0]);
		}
		if (chart.getYAxis().getTitleText() != null) {
			svg.append("<text transform=\"translate(12," + (height / 2) + ") rotate(-90)\" text-anchor=\"middle\" font-size=\"11\">"
					+ SafeHtmlUtils.htmlEscape(chart.getYAxis().getTitleText()) + "</text>");
		}
		if (chart.title != null && !chart.title.isEmpty()) {
			svg.append(text(width / 2.0, 16, chart.title, "middle"));
		}
		if (chart.loadingText != null) {
			svg.append("<rect width=\"" + width + "\" height=\"" + height + "\" fill=\"#ffffff\" fill-opacity=\"0.5\"/>");
			svg.append(text(width / 2.0, height / 2.0, chart.loadingText, "middle"));
		}
		return svg.append("</svg>").toString();
	}

	/**
	 * The x range shown: the zoomed range, else the points' range.
	 */
	static double[] xRange(BaseChart<?> chart) {
		if (chart.zoomMin != null) {
			return new double[] { chart.zoomMin.doubleValue(), chart.zoomMax.doubleValue() };
		}
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Series series : chart.series) {
			for (Point p : series.getPoints()) {
				include(range, p.getX());
			}
		}
		return widen(range);
	}

	/**
	 * The range of the y axis of the index: its series' points and its plot bands.
	 */
	private static double[] yRange(BaseChart<?> chart, int axis) {
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Series series : chart.series) {
			if (series.getYAxis() != axis) {
				continue;
			}
			for (Point p : series.getPoints()) {
				include(range, p.getY());
				include(range, p.getLow());
				include(range, p.getHigh());
			}
		}
		for (PlotBand band : chart.getYAxis(axis).plotBands) {
			include(range, band.from);
			include(range, band.to);
		}
		return widen(range);
	}

	private static void include(double[] range, Number value) {
		if (value != null) {
			range[0] = Math.min(range[0], value.doubleValue());
			range[1] = Math.max(range[1], value.doubleValue());
		}
	}

	private static double[] widen(double[] range) {
		if (range[0] > range[1]) {
			return new double[] { 0, 1 };
		}
		if (range[0] == range[1]) {
			return new double[] { range[0] - 1, range[1] + 1 };
		}
		return range;
	}

	/**
	 * Shows the tooltip for the mouse at x (pixels in the chart), or hides it where x is -1 or no
	 * point is near: with a shared tooltip the nearest point of each series, else the nearest point.
	 */
	static void showToolTip(BaseChart<?> chart, int x) {
		Element root = chart.getElement();
		Element tooltip = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			Element child = root.getChild(i).cast();
			if (TOOLTIP_CLASS.equals(child.getClassName())) {
				tooltip = child;
			}
		}
		if (tooltip == null) {
			DivElement div = Document.get().createDivElement();
			div.setClassName(TOOLTIP_CLASS);
			div.getStyle().setProperty("position", "absolute");
			div.getStyle().setProperty("background", "#ffffff");
			div.getStyle().setProperty("border", "1px solid #999999");
			div.getStyle().setProperty("padding", "4px");
			div.getStyle().setProperty("pointerEvents", "none");
			root.appendChild(div);
			tooltip = div;
		}
		List<Point> points = (x < 0 || chart.toolTip == null || chart.toolTip.formatter == null) ? new ArrayList<Point>() : nearest(chart, x);
		if (points.isEmpty()) {
			tooltip.getStyle().setProperty("display", "none");
			return;
		}
		// The tooltip is an HTML div that sits 10px to the right of the mouse at a fixed 10px from
		// the top, where Highcharts places its tooltip beside the hovered point.
		tooltip.setInnerHTML(chart.toolTip.formatter.format(new ToolTipData(points)));
		tooltip.getStyle().setProperty("display", "block");
		tooltip.getStyle().setProperty("left", (x + 10) + "px");
		tooltip.getStyle().setProperty("top", "10px");
	}

	private static List<Point> nearest(BaseChart<?> chart, int x) {
		double[] xr = xRange(chart);
		Scale s = new Scale(xr, new double[] { 0, 1 }, BaseChart.MARGIN, chart.getWidth() - BaseChart.MARGIN - chart.marginRight, 1, 0);
		List<Point> found = new ArrayList<Point>();
		Point best = null;
		for (Series series : chart.series) {
			if (Boolean.FALSE.equals(series.getOption("enableMouseTracking"))) {
				continue;
			}
			Point nearestOfSeries = null;
			for (Point p : series.getPoints()) {
				if (nearestOfSeries == null || Math.abs(s.x(p.getX().doubleValue()) - x) < Math.abs(s.x(nearestOfSeries.getX().doubleValue()) - x)) {
					nearestOfSeries = p;
				}
			}
			if (nearestOfSeries != null && Math.abs(s.x(nearestOfSeries.getX().doubleValue()) - x) < 20) {
				found.add(nearestOfSeries);
				if (best == null || Math.abs(s.x(nearestOfSeries.getX().doubleValue()) - x) < Math.abs(s.x(best.getX().doubleValue()) - x)) {
					best = nearestOfSeries;
				}
			}
		}
		if (best != null && !chart.toolTip.shared) {
			found.clear();
			found.add(best);
		}
		return found;
	}

	private static double radius(Series series, BaseChart<?> chart) {
		Marker marker = (series.getPlotOptions() != null) ? series.getPlotOptions().getMarker() : null;
		if (marker == null && series.getType() == Series.Type.SCATTER && chart.scatterPlotOptions != null) {
			marker = chart.scatterPlotOptions.getMarker();
		}
		// Only the radius is read, so every marker is drawn as a circle whatever its symbol, where
		// Highcharts draws squares, diamonds and triangles for those symbols.
		return (marker != null) ? marker.getRadius().doubleValue() : 2;
	}

	private static String xLabel(BaseChart<?> chart, double x) {
		if (chart.getXAxis().type == Axis.Type.DATE_TIME) {
			// Date labels use one fixed pattern in the browser's local time zone, and the axis'
			// dateTimeLabelFormats and the global useUTC setting are not read here, where
			// Highcharts formats in UTC while useUTC is on.
			return DateTimeFormat.getFormat("d.MMM HH:mm").format(new Date((long) x));
		}
		return format(x);
	}

	private static String format(double value) {
		return (value == Math.rint(value)) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10.0);
	}

	/**
	 * The axis' label of the value (none where its labels are disabled), in the labels' colour.
	 */
	private static void yLabel(StringBuilder svg, Axis<?> axis, double x, double y, double value) {
		String label = axis.getLabel(Math.round(value * 10) / 10.0, format(value));
		if (label != null) {
			String color = (axis.getLabelColor() == null) ? "#000000" : SafeHtmlUtils.htmlEscape(axis.getLabelColor());
			svg.append("<text x=\"" + x + "\" y=\"" + y + "\" text-anchor=\"end\" font-size=\"11\" fill=\"" + color + "\">" + SafeHtmlUtils.htmlEscape(label) + "</text>");
		}
	}

	private static String text(double x, double y, String text, String anchor) {
		return "<text x=\"" + x + "\" y=\"" + y + "\" text-anchor=\"" + anchor + "\" font-size=\"11\">" + SafeHtmlUtils.htmlEscape(text) + "</text>";
	}

	private static String attr(String value) {
		return (value == null) ? "#7cb5ec" : SafeHtmlUtils.htmlEscape(value);
	}

	/**
	 * Maps values to pixels: x from xr onto x0..x1, y from yr onto y0 (bottom)..y1 (top).
	 */
	private static class Scale {
		final double[] xr;
		final double[] yr;
		final double x0, x1, y0, y1;

		Scale(double[] xr, double[] yr, double x0, double x1, double y0, double y1) {
			this.xr = xr;
			this.yr = yr;
			this.x0 = x0;
			this.x1 = x1;
			this.y0 = y0;
			this.y1 = y1;
		}

		double x(double value) {
			return x0 + (value - xr[0]) * (x1 - x0) / (xr[1] - xr[0]);
		}

		double y(double value) {
			return y0 - (value - yr[0]) * (y0 - y1) / (yr[1] - yr[0]);
		}
	}
}
