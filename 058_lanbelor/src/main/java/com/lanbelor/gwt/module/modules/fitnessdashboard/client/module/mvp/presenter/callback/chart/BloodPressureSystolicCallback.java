/*
 * First step of the blood pressure chain: it turns the systolic response into a TreeMap keyed by
 * timestamp. It then requests the diastolic readings for the same aggregation and time offset and
 * hands the map to a BloodPressureDiastolicCallback, which does all the drawing. Nothing is drawn
 * here, so the chart changes only once the second request returns.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * AsyncCallback for BloodPressure processing #1
 * Creates systolic series
 */
public class BloodPressureSystolicCallback implements
		AsyncCallback<FitnessDataRsp> {

	/** The name of the callback */
	private String name = "BloodPressureSystolic";

	/** Reference to the {@link FitnessDashboardView} */
	private FitnessDashboardView view;

	/** The {@link TreeMap} with systolic values */
	private TreeMap<Long, Double> bloodPressureSystolic = new TreeMap<Long, Double>();

	/** The selected aggregation */
	private String aggregation;

	/** The selected time offset */
	private String date;

	/**
	 * Creates a new {@link BloodPressureSystolicCallback}.
	 * 
	 * @param view Reference to the {@link FitnessDashboardView}
	 * @param aggregation The selected aggregation
	 * @param date The selected time offset
	 */
	public BloodPressureSystolicCallback(FitnessDashboardView view,
			String aggregation, String date) {
		this.view = view;
		this.aggregation = aggregation;
		this.date = date;
	}

	@Override
	public void onFailure(Throwable caught) {
		// A failure stops the chain: no diastolic request is sent and the chart keeps the error
		// overlay.
		view.getBloodPressureChart().showLoading("Error - try again");
		SpiritGwtApplicationAccess.get().log()
				.error("Error on requesting '" + name + "'", caught);
	}

	@Override
	public void onSuccess(FitnessDataRsp result) {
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
					// Unlike the diastolic step, the timestamp is parsed before the value is
					// checked, so entries without a value still go through getTime and getTime2.
					long longtime = 0;
					try {
						longtime = Util.getTime(dateTime);
					} catch (Exception e) {
						longtime = Util.getTime2(dateTime);
					}
					String value = null;
					if (valueQuantityValue != null && !valueQuantityValue.equals("null")) {
						value = NumberFormat.getFormat("#.0").format(
								Double.valueOf(valueQuantityValue));
						// The reading is rounded to one decimal through "#.0", e.g. 119.96 becomes
						// "120.0" and then 120.0; a repeated timestamp keeps the last reading.
						bloodPressureSystolic.put(
								Long.valueOf(longtime),
								Double.valueOf(NumberFormat.getFormat("#.0").parse(value)));
					}
					
				}
			}
		} catch (Exception e) {
			// Parse errors are only logged; the diastolic request below is sent anyway with
			// whatever readings were stored.
			SpiritGwtApplicationAccess
					.get()
					.log()
					.error("Parsing failed for '" + name + "'",
							e);
		}
		
		FitnessDataQueryCreator queryCreator = new FitnessDataQueryCreator();
		Util.getBaseURL();
		String user = Util.userID;
		String code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_DIASTOLIC);

		// The query uses the same user, aggregation and offset as the systolic one but the
		// diastolic code, so both sides cover the same period and can be matched by timestamp; the
		// third argument is passed as null.
		String url = queryCreator.createQuery(user, code, null, aggregation, date);
		FitnessDataRq rq = new FitnessDataRq();
		rq.setRequestURL(url);
		// The datatype is set to the general blood pressure type, not the diastolic one.
		rq.setDatatype(FitnessDataType.BLOODPRESSURE);
		// The map is passed by reference, and the diastolic callback reads it only after its own
		// response arrives.
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq,
				new BloodPressureDiastolicCallback(view, bloodPressureSystolic));
		
	}

}
