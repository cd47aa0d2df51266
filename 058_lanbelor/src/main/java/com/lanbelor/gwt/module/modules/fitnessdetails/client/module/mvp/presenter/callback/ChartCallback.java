/*
 * Draws one fitness measure as a line of points on a given y axis. onSuccess parses the response
 * entries and rounds each value to one decimal, first scaling it by 100 when it is a percentage.
 * It sorts the values by timestamp and adds them as one new series, named and colored for the
 * given type.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;

import java.util.Map;
import java.util.TreeMap;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.SeriesPlotOptions;

public class ChartCallback implements
		AsyncCallback<FitnessDataRsp> {
	private Chart chart;
	private Series series = null;
	private FitnessDataType type;
	private String seriesName;
	/**
	 * Stays 1 for plain values and becomes 100 when the constructor is told the values are
	 * fractions to show as percent.
	 */
	private int percentMultiplier = 1;
	/**
	 * Index of the y axis the series is bound to.
	 */
	private int axis;
	
	public ChartCallback(Chart chart, FitnessDataType type, String seriesName, boolean percent, int axis) {
		this.chart = chart;
		this.type = type;
		this.seriesName = seriesName;
		if(percent) {
			this.percentMultiplier = 100;
		}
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
		
		chart.hideLoading();
		
		// The chart is zoomed out before the new series is added.
		Util.zoomOut(chart.getNativeChart());
		
		series = chart.createSeries().setName(
				seriesName).setYAxis(axis);
		series.setOption("color", Util.fitnessColor.get(type));
		series.setOption("fitnessUnit", Util.fitnessUnit.get(type));
		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		series.setPlotOptions(new SeriesPlotOptions().setMarker(marker));
		
		// Holds this measure's values by timestamp, whatever the measure is; the TreeMap puts the
		// points in time order, and a repeated timestamp keeps its last value.
		TreeMap<Long, Double> temperatureValues = new TreeMap<Long, Double>();

		for (int i = 0; i < entries.size(); i++) {
			JSONObject obj = (JSONObject) entries.get(i);
			obj = (JSONObject) obj.get("resource");
			JSONString valueStr = (JSONString) ((JSONObject) obj
					.get("valueQuantity")).get("value");
			JSONString time = (JSONString) obj.get(Util.getJsonParserFitnessData().getJsonElementName(JSONParserFitnessData.JSON_ELEMENT_NAME_ENTRY_RESOURCE_DATE_TIME));
			
			if ((valueStr != null) && (!valueStr.stringValue().equals("null"))) {
				long longtime = 0;
				try {
					longtime = Util.getTime(time.stringValue());
				} catch (Exception e) { longtime = Util.getTime2(time.stringValue()); }
				
				// Scaled first, then rounded to one decimal, e.g. 72.46 gives
				// 72.5.
				double value = Math.round(
						Double.valueOf(valueStr.stringValue()).doubleValue() * percentMultiplier * 10) / 10.0;
				temperatureValues.put(longtime, value);
			}
		}
		
		for (Map.Entry<Long, Double> entry : temperatureValues.entrySet()) {
		    series.addPoint(new Point(entry.getKey(), entry.getValue()));
		}

		// Points are added before the series is attached, so the chart receives it complete.
		chart.addSeries(series);
	}
}
