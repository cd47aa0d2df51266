/*
 * Draws one heart rate series (minimum, average or maximum) on a quick chart tile from a fitness
 * data response. The response's datatype picks the series name, its color and which tile value is
 * set, so the same class serves all three kinds and each successful call creates a new series.
 * After parsing, the series is added to the tile's chart and the matching tile value shows the
 * last point. A HeartRateEvent is then fired on the shared event bus.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.HeartRateEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.QuickChartTile;

import java.util.ArrayList;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

/**
 * AsyncCallback for HeartRate processing
 * Creates the heart rate series
 */
public class HearRateChartCallback implements AsyncCallback<FitnessDataRsp> {

	/** The name of the callback */
	private static String name = "Heartrate";

	/** Reference to the {@link QuickChartTile} */
	private QuickChartTile tile;

	/** Reference to the {@link Chart} */
	private Chart chart;

	/** The {@link Series} with the heart rate values */
	private Series series = null;

	/**
	 * Creates a new {@link HearRateChartCallback}.
	 * 
	 * @param tile The {@link QuickChartTile}
	 */
	public HearRateChartCallback(QuickChartTile tile) {
		this.tile = tile;
		// The chart is taken from the tile, so the drawn series and the tile values belong to the
		// same widget.
		this.chart = tile.getChart();
	}

	@Override
	public void onFailure(Throwable caught) {
		// On failure the tile values keep their earlier text; nothing is reset to n/A.
		chart.showLoading("Error - try again");
		SpiritGwtApplicationAccess.get().log()
				.error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result) {
		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		// The tile value is set to n/A first, so it keeps that text when the response yields no
		// usable point.
		if (result.getDatatype() == FitnessDataType.HEARTRATE_MIN) {
			tile.setLow("n/A");
			series = chart.createSeries().setName(
					FitnessConstants.INSTANCE.heartrateSeriesMin());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_MIN));
		}
		if (result.getDatatype() == FitnessDataType.HEARTRATE_AVG) {
			tile.setAvg("n/A");
			series = chart.createSeries().setName(
					FitnessConstants.INSTANCE.heartrateSeriesAvg());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_AVG));
		}
		if (result.getDatatype() == FitnessDataType.HEARTRATE_MAX) {
			tile.setHigh("n/A");
			series = chart.createSeries().setName(
					FitnessConstants.INSTANCE.heartrateSeriesMax());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_MAX));
		}
		Util.zoomOut(chart.getNativeChart());
		series.setPlotOptions(new SeriesPlotOptions().setMarker(marker));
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

					// Java null and the text "null" are filtered. Another value that is not numeric makes Double.valueOf
					// throw, which the outer catch logs, and then this series is never added.
					if (valueQuantityValue != null && !"null".equals(valueQuantityValue) && dateTime != null) {
						long longtime = 0;
						try {
							longtime = Util.getTime(dateTime);
						} catch (Exception e) {
							longtime = Util.getTime2(dateTime);
						}
						// Points are added in response order without sorting, and values are not
						// rounded, unlike the blood pressure callbacks.
						series.addPoint(new Point(longtime, Double
								.valueOf(valueQuantityValue)));
					}
				}
				// This is reached only when the parsed list is non-empty. A null or empty list
				// adds no series, leaves the loading overlay shown and fires no event.
				chart.addSeries(series);
				// The tile shows the last point added, that is, the last usable entry in response
				// order, formatted to one decimal followed by the unit text; for example, 72.46 is
				// shown as 72.5.
				if (series.getPoints().length != 0) {
					if (result.getDatatype() == FitnessDataType.HEARTRATE_MIN) {
						tile.setLow(NumberFormat.getFormat("#.0").format(series.getPoints()[series.getPoints().length - 1].getY().doubleValue())	+ FitnessConstants.INSTANCE.heartrateUnit());
					}
					if (result.getDatatype() == FitnessDataType.HEARTRATE_AVG) {
						tile.setAvg(NumberFormat.getFormat("#.0").format(series.getPoints()[series.getPoints().length - 1].getY().doubleValue())	+ FitnessConstants.INSTANCE.heartrateUnit());
					}
					if (result.getDatatype() == FitnessDataType.HEARTRATE_MAX) {
						tile.setHigh(NumberFormat.getFormat("#.0").format(series.getPoints()[series.getPoints().length - 1].getY().doubleValue())	+ FitnessConstants.INSTANCE.heartrateUnit());
					}
				}
				
				// The event is fired once per non-empty response, even when no entry passed the
				// filter.
				Util.eventBus.fireEvent(new HeartRateEvent());
				chart.hideLoading();
			}

		} catch (Exception e) {
			// A failure here also leaves the loading overlay shown, keeps the tile value at n/A
			// and fires no HeartRateEvent.
			SpiritGwtApplicationAccess
					.get()
					.log()
					.error("Parsing failed for '" + name + "'",
							e);
		}

	}

}
