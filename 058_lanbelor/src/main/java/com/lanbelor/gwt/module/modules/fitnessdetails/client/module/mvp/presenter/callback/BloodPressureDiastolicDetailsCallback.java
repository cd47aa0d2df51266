/*
 * Second step of the blood pressure chart. It parses the diastolic readings from a fitness data
 * response into a time-sorted map and pairs each one with the systolic reading of the same
 * timestamp, which BloodPressureSystolicDetailsCallback hands over. It then draws the pairs. Each
 * pair becomes one point carrying both values in the main series, plus two scatter dots marking
 * its ends. The chart changes only in onSuccess, after both requests have returned; a failure just
 * shows an error on the loading overlay.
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

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Point;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

public class BloodPressureDiastolicDetailsCallback implements
		AsyncCallback<FitnessDataRsp> {
	private Chart chart;
	private Series series = null;
	private Series endpoints = null;
	
	/**
	 * Systolic readings by timestamp, taken as given from the systolic step; the constructor
	 * replaces the empty map this field starts with.
	 */
	private TreeMap<Long, Double> bloodPressureSystolic = new TreeMap<Long, Double>();
	/**
	 * Diastolic readings of this response by timestamp; a later entry with the same timestamp
	 * replaces an earlier one.
	 */
	private TreeMap<Long, Double> bloodPressureDiastolic = new TreeMap<Long, Double>();
	
	public BloodPressureDiastolicDetailsCallback(Chart chart, TreeMap<Long, Double> bloodPressureSystolic) {
		this.chart = chart;
		this.bloodPressureSystolic = bloodPressureSystolic;
	}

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
		
		Util.zoomOut(chart.getNativeChart());
		
		series = chart.createSeries().setName(
				FitnessConstants.INSTANCE.bloodPressureDiastolicSeries());
		series.setOption("color", Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE));
		series.setOption("fitnessUnit", Util.fitnessUnit.get(FitnessDataType.BLOODPRESSURE));
		Marker marker = new Marker().setSymbol(Marker.Symbol.CIRCLE);
		
		// Scatter series for the end dots only; it is hidden from the legend and from mouse
		// tracking, so hovering and the legend deal only with the main series.
		endpoints = chart.createSeries().setType(Series.Type.SCATTER);
		endpoints.setOption("color", Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE));
        endpoints.setOption("showInLegend", false);
        endpoints.setOption("enableMouseTracking", false);
        endpoints.setPlotOptions(new ScatterPlotOptions().setMarker(marker));

		for (int i = 0; i < entries.size(); i++) {
			JSONObject obj = (JSONObject) entries.get(i);
			obj = (JSONObject) obj.get("resource");
			JSONString valueStr = (JSONString) ((JSONObject) obj
					.get("valueQuantity")).get("value");
			JSONString time = (JSONString) obj.get(Util.getJsonParserFitnessData().getJsonElementName(JSONParserFitnessData.JSON_ELEMENT_NAME_ENTRY_RESOURCE_DATE_TIME));
			
			// Entries whose value is missing or is the text "null" are skipped before their time
			// is parsed.
			if ((valueStr != null) && (!valueStr.stringValue().equals("null"))) {
				long longtime = 0;
				// If Util.getTime throws, Util.getTime2 is tried on the same text; an exception
				// from that one leaves onSuccess, and no series is added.
				try {
					longtime = Util.getTime(time.stringValue());
				} catch (Exception e) { longtime = Util.getTime2(time.stringValue()); }
				
				if ((valueStr != null) && (!valueStr.stringValue().equals("null"))) {
					// Rounded to one decimal: 81.44 becomes 814.4, rounds to 814, then 81.4.
					double value = Math.round(Double.valueOf(valueStr.stringValue()) * 10) / 10.0;
					bloodPressureDiastolic.put(longtime, Double.valueOf(value));
				}
			}
		}
		
		// Each systolic reading is paired with the diastolic reading of the same timestamp, in time
		// order; a timestamp without both readings gives no point.
		Iterator<Map.Entry<Long, Double>> bloodPressureSystolicIterator = bloodPressureSystolic.entrySet().iterator();
		
		while(bloodPressureSystolicIterator.hasNext()) {
			Map.Entry<Long, Double> bloodPressureSystolic = bloodPressureSystolicIterator.next();
			Double bloodPressureDiastolic = this.bloodPressureDiastolic.get(bloodPressureSystolic.getKey());
			if (bloodPressureDiastolic == null) {
				continue;
			}
			
			String color = Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE);
			
			long longtime = bloodPressureSystolic.getKey().longValue();
			
			double diastolic = bloodPressureDiastolic.doubleValue();
			double systolic = bloodPressureSystolic.getValue().doubleValue();
			
			// A pair is drawn in the fixed highlight color when systolic is at least 140 or
			// diastolic at least 90; for example, 135/90 is highlighted and 139/89 is not.
			if(systolic >= 140 || diastolic >= 90) {
				color = "#E17B39";
			}
			
			// The main point holds the timestamp, the diastolic value as its lower value and the
			// systolic as its upper value; the two scatter points repeat those ends.
			series.addPoint(new Point(longtime, diastolic, systolic).setColor(color));
			endpoints.addPoint(new Point(longtime, diastolic).setColor(color));
			endpoints.addPoint(new Point(longtime, systolic).setColor(color));
		}

		// Both series are filled first and attached last, the main series before the end dots.
		chart.addSeries(series);
		chart.addSeries(endpoints);
	}
}
