/*
 * Reloads the step-count chart and its total-steps tile text for a selected time range.
 * onTimeRangeChange clears the chart, picks a bucket size for the series and a period-wide bucket
 * for the total, and sends two asynchronous requests, both tagged STEPCOUNT. One goes to
 * ChartCallback for the series and one to a StepCountTotalCallback. That callback sums the
 * returned values and runs a short CountAnimation that counts the tile text up from 0 to the
 * total, ending with a grouped number.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;

public class StepCountTimeRangeChangeHandler implements TimeRangeChangeHandler {

	protected FitnessDashboardView view = null;

	public StepCountTimeRangeChangeHandler(FitnessDashboardView view) {
		super();
		this.view = view;
	}

	public void onTimeRangeChange(String timeRange) {

		view.getStepCountChart().removeAllSeries();
		view.getStepCountChart().showLoading(Util.loadingImage);

		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();
		String code = Util.fitnessCodes.get(FitnessDataType.STEPCOUNT);
		Date currentdate = new Date();
		String base_aggregation = "";
		// Both aggregations sum values: base_aggregation per minute, hour or day for the chart,
		// and sum_aggregation over the whole day, week, month or year for the total.
		String sum_aggregation = "";
		if (timeRange.equals("Day")) {

			sum_aggregation = "value-count-day";
			base_aggregation = "value-count-minute";
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}
		if (timeRange.equals("Week")) {

			sum_aggregation = "value-count-week";
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}
		if (timeRange.equals("Month")) {

			sum_aggregation = "value-count-month";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}
		if (timeRange.equals("Year")) {

			sum_aggregation = "value-count-year";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}
		// Built after the frame is prepared and shared by both queries, so the series and the
		// total cover the same period.
		String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

		ChartCallback chartCallback = new ChartCallback(view.getStepCountChartTile(), FitnessDataType.STEPCOUNT,
				FitnessConstants.INSTANCE.stepcountSeries(), false);
		FitnessDataRq rq = null;

		String url = null;

		/** Retrieve STEPCOUNT chart data **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueSum(base_aggregation), date);
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.STEPCOUNT);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);

		/** Retrieve STEPCOUNTTOTAL **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueSum(sum_aggregation), date);
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		// Same data type as the series request; the two responses are told apart only by which
		// callback receives them.
		rq.setDatatype(FitnessDataType.STEPCOUNT);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new StepCountTotalCallback());

	}

	/**
	 * A non-static inner class, so it and its animation can reach the enclosing handler's view. A
	 * new instance per request means value starts at 0 each time.
	 */
	private class StepCountTotalCallback implements AsyncCallback<FitnessDataRsp> {

		private String name = "StepCount";
		private double value = 0;

		public void onFailure(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result) {

			JSONParserFitnessData parser = Util.getJsonParserFitnessData();

			try {
				ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result
						.getFitnessDataJSON());

				// A null or empty list sets the tile text to a bold N/A instead of running the
				// animation.
				if (parsedFitnessResources != null && !parsedFitnessResources.isEmpty()) {

					for (FitnessResource currentFitnessResource : parsedFitnessResources) {
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// Entries whose value is the string "null" are skipped and add nothing to
						// the total.
						if ("null".equals(valueQuantityValue)) continue;

						this.value += Double.valueOf(valueQuantityValue);
					}

					CountAnimation countAnimation = new CountAnimation();
					// Runs for 500 milliseconds; GWT calls onUpdate with progress rising from 0 to
					// 1 and then calls onComplete.
					countAnimation.run(500);

				} else {
					StepCountTimeRangeChangeHandler.this.view.getStepCountChartTile().setTileText("<b>N/A</b>");
				}

			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
			}
		}

		private class CountAnimation extends Animation {

			public CountAnimation() {
				super();
			}

			/**
			 * Shows a rounded share of the total: with value 8000 and progress 0.25 the text reads
			 * 2000 steps. GWT's default interpolation eases progress, so the count does not rise
			 * at a steady rate.
			 */
			protected void onUpdate(double progress) {

				StepCountTimeRangeChangeHandler.this.view.getStepCountChartTile().setTileText(
						"Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.STEPCOUNT) + "\">"
								+ Math.round(value * progress) + " steps </b> taken");
			}

			/**
			 * Replaces the last animated text with the floored total, formatted with grouping and
			 * with any comma separators turned into dots: 12345.7 becomes 12,345 and then 12.345.
			 */
			protected void onComplete() {
				super.onComplete();
				StepCountTimeRangeChangeHandler.this.view.getStepCountChartTile().setTileText(
						"Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.STEPCOUNT) + "\">"
								+ NumberFormat.getFormat("###,###,###,###.###").format(Math.floor(value)).replace(",", ".")
								+ " steps </b> taken");
			}
		}
	}
}
