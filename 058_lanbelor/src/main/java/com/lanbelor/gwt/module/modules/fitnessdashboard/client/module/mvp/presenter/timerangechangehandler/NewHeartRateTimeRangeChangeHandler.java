/*
 * Fetches heart-rate average, minimum and maximum the same way as the view-based handler, but
 * builds on AbstractFitnessDataTimeRangeChangeHandler. The query creator, fitness code and chart
 * tile come from inherited fields rather than from a dashboard view, and this class supplies only
 * the range-specific request logic. This code does not clear the chart or show a loading image.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.HearRateChartCallback;

import java.util.Date;

import org.moxieapps.gwt.highcharts.client.Chart;

public class NewHeartRateTimeRangeChangeHandler extends
		AbstractFitnessDataTimeRangeChangeHandler {

	/**
	 * Passes the data type and the Highcharts chart straight to the base class; this class keeps
	 * no state of its own.
	 */
	public NewHeartRateTimeRangeChangeHandler(FitnessDataType fitnessDataType,
			Chart chart) {
		super(fitnessDataType, chart);
	}

	@Override
	protected void onChange(String timeRange) {

		String base_aggregation = "";

		Date currentdate = new Date();
		if (timeRange.equals("Day")) {
			base_aggregation = "value-count-minute";
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}
		if (timeRange.equals("Week")) {
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}
		if (timeRange.equals("Month")) {
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}
		if (timeRange.equals("Year")) {
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}
		// Built after the frame is prepared, from the same currentdate, and shared by all three
		// queries.
		String date = queryCreator
				.createQueryParameterDateValueGreaterThan(currentdate);

		HearRateChartCallback hearRateCallback = null;
		// One callback serves all three responses; the requests differ only by URL and by the data
		// type set on each.
		hearRateCallback = new HearRateChartCallback(quickChartTile);
		FitnessDataRq rq = new FitnessDataRq();

		String url = null;

		/** Retrieve HEARTRATE_AVG **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueAvg(base_aggregation), date);
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.HEARTRATE_AVG);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);

		/** Retrieve HEARTRATE_MIN **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueMin(base_aggregation), date);
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.HEARTRATE_MIN);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);

		/** Retrieve HEARTRATE_MAX **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueMax(base_aggregation), date);
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.HEARTRATE_MAX);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);

	}

}
