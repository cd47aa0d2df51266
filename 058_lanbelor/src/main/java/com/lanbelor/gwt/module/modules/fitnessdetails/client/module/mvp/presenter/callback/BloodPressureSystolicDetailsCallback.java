/*
 * First step of the blood pressure chart. It reads systolic readings from a fitness data response
 * into a time-sorted map. It then requests the diastolic readings for the same patient,
 * aggregation and date, and hands the chart and that map to BloodPressureDiastolicDetailsCallback,
 * which draws both. Nothing is drawn here, so the loading overlay stays until the second step
 * ends.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.util.Util;

import java.util.TreeMap;

import org.moxieapps.gwt.highcharts.client.Chart;

public class BloodPressureSystolicDetailsCallback implements
		AsyncCallback<FitnessDataRsp> {
	private Chart chart;
	
	/**
	 * aggregation and date are kept only to build the follow-up diastolic request.
	 */
	private String aggregation;
	private String date;
	
	private TreeMap<Long, Double> bloodPressureSystolic = new TreeMap<Long, Double>();
	
	public BloodPressureSystolicDetailsCallback(Chart chart, String aggregation, String date) {
		this.chart = chart;
		this.aggregation = aggregation;
		this.date = date;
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

		for (int i = 0; i < entries.size(); i++) {
			JSONObject obj = (JSONObject) entries.get(i);
			obj = (JSONObject) obj.get("resource");
			JSONString valueStr = (JSONString) ((JSONObject) obj
					.get("valueQuantity")).get("value");
			JSONString time = (JSONString) obj.get(Util.getJsonParserFitnessData().getJsonElementName(JSONParserFitnessData.JSON_ELEMENT_NAME_ENTRY_RESOURCE_DATE_TIME));
			
			// The time is parsed before the value is checked, with Util.getTime2 as the fallback
			// when Util.getTime throws.
			long longtime = 0;
			try {
				longtime = Util.getTime(time.stringValue());
			} catch (Exception e) { longtime = Util.getTime2(time.stringValue()); }
			
			if ((valueStr != null) && (!valueStr.stringValue().equals("null"))) {
				// Rounded to one decimal by formatting with #.0 and parsing back; for example,
				// 120.46 becomes "120.5" and then 120.5. A repeated timestamp keeps the last
				// value.
				String value = NumberFormat.getFormat("#.0").format(
						Double.valueOf(valueStr.stringValue()));
				bloodPressureSystolic.put(longtime, NumberFormat.getFormat("#.0").parse(value));
			}
		}
		
		String baseUrl = Util.getBaseURL();
		String user = Util.userID;
		String code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_DIASTOLIC);
		// date is appended right after the aggregation value with no separator of its own, so it
		// must carry any separator it needs.
		String url = baseUrl + "?patient=" + user + "&code=" + code
				+ "&aggregation=" + aggregation + date;
		
		FitnessDataRq rq = new FitnessDataRq();
		rq.setRequestURL(url);
		// The data type is the shared blood pressure type, not the diastolic one; only the code in
		// the URL selects diastolic readings.
		rq.setDatatype(FitnessDataType.BLOODPRESSURE);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BloodPressureDiastolicDetailsCallback(chart, bloodPressureSystolic));
	}
}
