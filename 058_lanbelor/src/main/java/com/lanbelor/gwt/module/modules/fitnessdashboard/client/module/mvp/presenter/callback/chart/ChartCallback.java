package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.QuickChartTile;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * AsyncCallback for Quick Dashboard Charts
 *
 */
public class ChartCallback implements AsyncCallback<FitnessDataRsp> {

	/** The name of the callback */
	private static String name = "ChartCallback";

	/** The chart to display the data in */
	private Chart chart;

	/** The tile of the given chart */
	private QuickChartTile tile;

	/** The actual series */
	private Series series = null;

	/** The {@link FitnessDataType} */
	private FitnessDataType type;

	/** The name of the series */
	private String seriesName;
	
	/** The multiplier for the values */
	private int percentMultiplier = 1;

	/**
	 * Creates a new {@link ChartCallback}.
	 * 
	 * @param chart The {@link Chart} to display the data in
	 * @param type The {@link FitnessDataType}
	 * @param seriesName The name of the series
	 * @param percent True, if the given values are a percentage
	 */
	public ChartCallback(Chart chart, FitnessDataType type, String seriesName, boolean percent) {
		this.chart = chart;
		this.type = type;
		this.seriesName = seriesName;
		if (percent) {
			// Fractions are scaled to percent, e.g. 0.253 shows as 25.3.
			percentMultiplier = 100;
		}
	}

	/**
	 * Creates a new {@link ChartCallback}.
	 * 
	 * @param tile The {@link QuickChartTile} to display the data in
	 * @param type The {@link FitnessDataType}
	 * @param seriesName The name of the series
	 * @param percent True, if the given values are a percentage
	 */
	public ChartCallback(QuickChartTile tile, FitnessDataType type, String seriesName, boolean percent) {
		this.tile = tile;
		this.chart = tile.getChart();
		this.type = type;
		this.seriesName = seriesName;
		if (percent) {
			percentMultiplier = 100;
		}
	}

	@Override
	public void onFailure(Throwable caught) {
		// No series is added; the loading overlay shows the error instead.
		chart.showLoading("Error - try again");
		SpiritGwtApplicationAccess.get().log()
				.error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result) {
		Util.zoomOut(chart.getNativeChart());
		// Clears earlier series so a repeated response replaces the data instead of stacking it.
		chart.removeAllSeries();
		series = chart.createSeries().setName(seriesName);
		series.setOption("color", Util.fitnessColor.get(type));
		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		series.setPlotOptions(new SeriesPlotOptions().setMarker(marker));
		// Sorts the points by time; duplicate timestamps keep the last value read.
		TreeMap<Long, Double> values = new TreeMap<Long, Double>();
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
						try {
							// If getTime2 also throws, the outer catch stops parsing and keeps the
							// entries collected so far.
							longtime = Util.getTime(dateTime);
						} catch (Exception e) {
							longtime = Util.getTime2(dateTime);
						}
						// Scales before rounding, e.g. 0.2537 * 100 = 25.37, which becomes "25.4".
						String value = NumberFormat.getFormat("#.0").format(
								Double.valueOf(valueQuantityValue) * percentMultiplier);
						values.put(
								Long.valueOf(longtime),
								NumberFormat.getFormat("#.0").parse(value));
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is only logged; the series is still added with what was collected,
			// possibly no points.
			SpiritGwtApplicationAccess
					.get()
					.log()
					.error("Parsing failed for '" + name + "'",
							e);
		}
		
		// Points are added in ascending time order.
		for (Map.Entry<Long, Double> entry : values.entrySet()) {
			series.addPoint(new Point(entry.getKey(), entry.getValue()));
		}
		chart.addSeries(series);

		// Runs even when the series is empty.
		chart.hideLoading();
	}
}
