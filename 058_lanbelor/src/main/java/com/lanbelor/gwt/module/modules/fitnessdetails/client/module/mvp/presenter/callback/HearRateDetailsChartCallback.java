/*
 * Draws one heart rate line on a given y axis: minimum, average or maximum, chosen by the data
 * type of the response. Values are added as they arrive, in response order and without rounding or
 * sorting, unlike ChartCallback.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

public class HearRateDetailsChartCallback implements
		AsyncCallback<FitnessDataRsp> {
	private Chart chart;
	private Series series = null;
	/**
	 * Index of the y axis the series is placed on.
	 */
	private int axis;

	public HearRateDetailsChartCallback(Chart chart, int axis) {
		this.chart = chart;
		this.axis = axis;
	}

	/**
	 * A failure shows an error on the loading overlay, as the blood pressure steps do.
	 */
	@Override
	public void onFailure(Throwable caught) {
		chart.showLoading("Error - please try again!");
	}

	@Override
	public void onSuccess(FitnessDataRsp result) {
		JSONObject json = (JSONObject) JSONParser.parseLenient(result
				.getFitnessDataJSON());
		JSONArray entries = (JSONArray) json.get("entry");

		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		chart.hideLoading();

		// The response's own data type picks the series name and color, so the same class serves
		// requests for any of the three types.
		if (result.getDatatype() == FitnessDataType.HEARTRATE_MIN) {
			series = chart.createSeries().setName(FitnessConstants.INSTANCE.heartrateSeriesMin());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_MIN));
		}
		if (result.getDatatype() == FitnessDataType.HEARTRATE_AVG) {
			series = chart.createSeries().setName(FitnessConstants.INSTANCE.heartrateSeriesAvg());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_AVG));
		}
		if (result.getDatatype() == FitnessDataType.HEARTRATE_MAX) {
			series = chart.createSeries().setName(FitnessConstants.INSTANCE.heartrateSeriesMax());
			series.setOption("color", Util.fitnessColor.get(FitnessDataType.HEARTRATE_MAX));
		}
		
		// Zoom is reset after the series is created but before it is attached.
		Util.zoomOut(chart.getNativeChart());
		
		series.setPlotOptions(new SeriesPlotOptions().setMarker(marker)).setYAxis(axis);
		// All three lines share the unit of the general heart rate type.
		series.setOption("fitnessUnit", Util.fitnessUnit.get(FitnessDataType.HEARTRATE));

		for (int i = 0; i < entries.size(); i++) {
			JSONObject obj = (JSONObject) entries.get(i);
			obj = (JSONObject) obj.get("resource");
			JSONString valueStr = (JSONString) ((JSONObject) obj
					.get("valueQuantity")).get("value");
			JSONString time = (JSONString) obj.get(Util.getJsonParserFitnessData().getJsonElementName(JSONParserFitnessData.JSON_ELEMENT_NAME_ENTRY_RESOURCE_DATE_TIME));

			// Entries with no value or with the text "null" are skipped; time parsing falls back
			// to Util.getTime2 when Util.getTime throws.
			if ((valueStr != null) && (!valueStr.stringValue().equals("null"))) {
				long longtime = 0;
				try {
					longtime = Util.getTime(time.stringValue());
				} catch (Exception e) { longtime = Util.getTime2(time.stringValue()); }
				
				// Entries are not deduplicated, so two entries with the same timestamp give two
				// points.
				series.addPoint(new Point(longtime, Double.valueOf(valueStr
						.stringValue())));
			}
		}

		// The series is attached only once all of its points are in.
		chart.addSeries(series);
	}
}
