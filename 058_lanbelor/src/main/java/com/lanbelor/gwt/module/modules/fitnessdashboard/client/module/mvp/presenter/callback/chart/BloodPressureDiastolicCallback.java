/*
 * Second step of a two-request blood pressure chain. It receives the diastolic readings, pairs
 * them by exact timestamp with the systolic map handed over by the previous callback, and draws
 * the pairs on the view's blood pressure chart. onSuccess parses the response into a TreeMap and
 * builds two series: a range series with diastolic as low and systolic as high, and a scatter
 * series marking both ends. It adds both to the chart and writes the latest pair into the chart
 * tile. The systolic map is only read here, so it must already be filled when this callback is
 * built.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

/**
 * AsyncCallback for BloodPressure processing #2<br>
 * Creates diastolic series
 */
public class BloodPressureDiastolicCallback implements
		AsyncCallback<FitnessDataRsp> {

	/** The name of the callback */
	private String name = "BloodPressureDiastolic";

	/** Reference to the {@link FitnessDashboardView} */
	private FitnessDashboardView view;

	/** Reference to the chart object */
	private Chart chart;

	/** The blood pressure series (diastolic as low, systolic as high value) */
	private Series series = null;

	/** The series with the systolic and diastolic values as endpoints */
	private Series endpoints = null;

	/** The {@link TreeMap} with systolic values */
	private TreeMap<Long, Double> bloodPressureSystolic = new TreeMap<Long, Double>();

	/** The {@link TreeMap} with diastolic values */
	private TreeMap<Long, Double> bloodPressureDiastolic = new TreeMap<Long, Double>();

	/**
	 * Creates a new {@link BloodPressureDiastolicCallback}.
	 * 
	 * @param view Reference to the {@link FitnessDashboardView}
	 * @param map The {@link TreeMap} with systolic values
	 */
	public BloodPressureDiastolicCallback(FitnessDashboardView view,
			TreeMap<Long, Double> map) {
		// The systolic map is stored as the reference that was passed in, so this callback sees
		// whatever the systolic callback put into it.
		this.view = view;
		this.bloodPressureSystolic = map;
		// The chart is looked up once here and is used by both result methods.
		chart = view.getBloodPressureChart();
	}

	@Override
	public void onFailure(Throwable caught) {
		// On failure the chart keeps showing this message in its loading overlay; nothing is drawn
		// and the tile text is left as it was.
		chart.showLoading("Error - try again");
		SpiritGwtApplicationAccess.get().log()
				.error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result) {
		Util.zoomOut(chart.getNativeChart());
		
		/** Create blood pressure series and plotOptions */
		series = chart.createSeries().setName(
				FitnessConstants.INSTANCE.bloodPressureDiastolicSeries());
		series.setOption("color", Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE));
		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		// This scatter series gets two points per pair, one at each end of the range, in the same
		// color as the range point; it is hidden from the legend and from mouse tracking.
		endpoints = chart.createSeries().setType(Series.Type.SCATTER);
		endpoints.setOption("color", "#90ED7D");
		endpoints.setOption("showInLegend", false);
		endpoints.setOption("enableMouseTracking", false);
		endpoints.setPlotOptions(new ScatterPlotOptions().setMarker(marker));
		
		JSONParserFitnessData parser = Util.getJsonParserFitnessData();
		try {
			ArrayList<FitnessResource> parsedFitnessResources = parser
					.parseFitnessResources(result.getFitnessDataJSON());

			if (parsedFitnessResources != null
					&& !parsedFitnessResources.isEmpty()) {
				for (FitnessResource currentFitnessResource : parsedFitnessResources) {
					String valueQuantityValue = currentFitnessResource
							.getValueQuantity().getValue();
					String dateTime = currentFitnessResource.getDateTime();
					if (valueQuantityValue != null && !valueQuantityValue.equals("null")) {
						long longtime = 0;
						// Timestamps are parsed with getTime first and, if that throws, with
						// getTime2; an exception from getTime2 ends the loop through the outer
						// catch.
						try {
							longtime = Util.getTime(dateTime);
						} catch (Exception e) {
							longtime = Util.getTime2(dateTime);
						}
						String value = null;
						if (valueQuantityValue != null && !valueQuantityValue.equals("null")) {
							value = NumberFormat.getFormat("#.0").format(
									Double.valueOf(valueQuantityValue));
							// Formatting with "#.0" and parsing back rounds each reading to one
							// decimal, e.g. 81.46 becomes 81.5; a repeated timestamp overwrites
							// the earlier reading.
							bloodPressureDiastolic.put(
									Long.valueOf(longtime),
									NumberFormat.getFormat("#.0").parse(value));
						}
						
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is only logged; readings stored before it are still paired and drawn
			// below.
			SpiritGwtApplicationAccess
					.get()
					.log()
					.error("Parsing failed for '" + name + "'",
							e);
		}
		
		// Pairs each systolic reading with the diastolic reading of the same timestamp, in ascending
		// time; a timestamp without both readings gives no point. The x value comes from the
		// systolic key.
		Iterator<Map.Entry<Long, Double>> bloodPressureSystolicIterator = bloodPressureSystolic.entrySet().iterator();
		while (bloodPressureSystolicIterator.hasNext()) {
			Map.Entry<Long, Double> bloodPressureSystolic = bloodPressureSystolicIterator.next();
			Double bloodPressureDiastolic = this.bloodPressureDiastolic.get(bloodPressureSystolic.getKey());
			if (bloodPressureDiastolic == null) {
				continue;
			}
			String color = Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE);
			long longtime = bloodPressureSystolic.getKey().longValue();
			double diastolic = bloodPressureDiastolic;
			double systolic = bloodPressureSystolic.getValue();
			// Either bound alone switches the point color: 135/92 takes the alternate color
			// because 92 >= 90, while 139/89 keeps the series color.
			if (systolic >= 140 || diastolic >= 90) {
				color = "#E17B39";
			}
			// Range point with x = timestamp, low = diastolic and high = systolic.
			series.addPoint(new Point(longtime, diastolic, systolic).setColor(color));
			endpoints.addPoint(new Point(longtime, diastolic).setColor(color));
			endpoints.addPoint(new Point(longtime, systolic).setColor(color));

		}
		
		chart.addSeries(series);
		chart.addSeries(endpoints);
		
		// Points were added in ascending timestamp order, so the last one is the latest pair. The
		// tile shows it as systolic/diastolic, each value printed as a double followed by the unit
		// text, e.g. 120.0 and 80.0, then the formatted date.
		if (series.getPoints().length > 0) {
			long time = series.getPoints()[series.getPoints().length - 1].getX().longValue();
			String diastolic = series.getPoints()[series.getPoints().length - 1].getLow().doubleValue() + FitnessConstants.INSTANCE.bloodPressureUnit();
			String systolic = series.getPoints()[series.getPoints().length - 1].getHigh().doubleValue() + FitnessConstants.INSTANCE.bloodPressureUnit();
			view.getBloodPressureChartTile().updateTotalTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE) + "\">" + systolic + "/" + diastolic + " </b>" + "(" + Util.formatTileDate(new Date(time)) + ")");
		} else {
			// An empty response, a parse failure before any reading, or no shared timestamps all
			// lead here.
			view.getBloodPressureChartTile().updateTotalTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE) + "\">No data available.</b>");
		}
		// The loading overlay is hidden only on this success path.
		chart.hideLoading();
	}

}
