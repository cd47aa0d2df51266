/*
 * Reloads the heart-rate chart for a chosen time range. It clears the chart's series and shows a
 * loading image, picks a bucket size and a date frame from the range name, then sends three
 * asynchronous requests for average, minimum and maximum values. All three requests share one
 * FitnessDataRq object and one HearRateChartCallback bound to the heart-rate tile, and differ only
 * in request URL and data type tag.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.HearRateChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.Date;

public class HeartRateTimeRangeChangeHandler implements TimeRangeChangeHandler {

	/**
	 * Dashboard view that supplies the heart-rate chart and tile; the constructor sets it once and
	 * every range change reads it.
	 */
	protected FitnessDashboardView view = null;

	public HeartRateTimeRangeChangeHandler(FitnessDashboardView view) {
		super();
		this.view = view;
	}

	/**
	 * timeRange is matched by exact, case-sensitive comparison against "Day", "Week", "Month" and
	 * "Year". Any other value leaves base_aggregation empty and prepares no date frame, yet the
	 * three requests are still sent.
	 */
	public void onTimeRangeChange(String timeRange) {

		view.getHeartRateChart().removeAllSeries();
		view.getHeartRateChart().showLoading(Util.loadingImage);
		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

		String code = Util.fitnessCodes.get(FitnessDataType.HEARTRATE);
		Date currentdate = new Date();
		String base_aggregation = "";
		// Longer ranges get coarser buckets: Day aggregates per minute, Week per hour, and Month
		// and Year per day.
		if (timeRange.equals("Day")) {

			base_aggregation = "value-count-minute";
			// Called only for its side effect, since its result is not used; it runs before the
			// date parameter below is built from the same currentdate.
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
		// One date filter string is reused by all three queries, so they cover the same period.
		String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

		HearRateChartCallback hearRateCallback = null;
		hearRateCallback = new HearRateChartCallback(view.getHeartRateChartTile());
		FitnessDataRq rq = new FitnessDataRq();

		String url = null;

		/** Retrieve HEARTRATE_AVG **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueAvg(base_aggregation), date);
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.HEARTRATE_AVG);
		// The call returns at once, so the three responses may reach the shared callback in any
		// order.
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
