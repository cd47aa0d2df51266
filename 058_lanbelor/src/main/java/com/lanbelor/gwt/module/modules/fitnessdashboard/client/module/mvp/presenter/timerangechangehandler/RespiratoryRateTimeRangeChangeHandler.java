/*
 * Reloads the respiratory-rate chart and its low, average and high tile values for a selected time
 * range. onTimeRangeChange clears the chart and chooses two aggregation levels from the range
 * name. It then sends one request for the chart series through ChartCallback, and three more for
 * the tile statistics, each with a fresh request and a fresh RespiratoryRateMinMaxCallback. Each
 * of those callbacks resets its tile field to "n/A" and reduces the returned values to a minimum,
 * mean or maximum. It then writes the formatted number with the unit and fires a
 * RespiratoryRateEvent on the shared event bus.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.RespiratoryRateEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;

public class RespiratoryRateTimeRangeChangeHandler implements TimeRangeChangeHandler {

	protected FitnessDashboardView view = null;

	public RespiratoryRateTimeRangeChangeHandler(FitnessDashboardView view) {
		super();
		this.view = view;
	}

	public void onTimeRangeChange(String timeRange) {

		view.getRespiratoryRateChart().removeAllSeries();
		view.getRespiratoryRateChart().showLoading(Util.loadingImage);
		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

		String code = Util.fitnessCodes.get(FitnessDataType.RESPIRATORYRATE);
		Date currentdate = new Date();
		// Two granularities: base_aggregation buckets the chart series, and highlow_aggregation
		// buckets the tile statistics over the whole period.
		String base_aggregation = "";
		String highlow_aggregation = "";
		// Example: "Day" gives per-minute series points and day-level buckets for low, average and
		// high; "Year" gives per-day points and year-level buckets.
		if (timeRange.equals("Day")) {

			highlow_aggregation = "value-count-day";
			base_aggregation = "value-count-minute";
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}
		if (timeRange.equals("Week")) {

			highlow_aggregation = "value-count-week";
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}
		if (timeRange.equals("Month")) {

			highlow_aggregation = "value-count-month";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}
		if (timeRange.equals("Year")) {

			highlow_aggregation = "value-count-year";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}
		queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

		// Only the series request uses this callback; the three tile statistics go to
		// RespiratoryRateMinMaxCallback instances.
		ChartCallback chartCallback = new ChartCallback(view.getRespiratoryRateChartTile(),
				FitnessDataType.RESPIRATORYRATE, FitnessConstants.INSTANCE.respiratoryrateSeriesAvg(), false);
		FitnessDataRq rq = null;

		String url = null;

		/** Retrieve respiratory_rate **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueAvg(base_aggregation),
				queryCreator.createQueryParameterDateValueGreaterThan(currentdate));
		// A new request object per call, so each asynchronous request keeps its own URL and data
		// type.
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.RESPIRATORYRATE);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);

		/** Retrieve RESPIRATORYRATE_AVG **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueAvg(highlow_aggregation),
				queryCreator.createQueryParameterDateValueGreaterThan(currentdate));
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.RESPIRATORYRATE_AVG);
		// Each statistic gets its own callback instance because each one accumulates into its own
		// value field, which starts at 0.
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new RespiratoryRateMinMaxCallback(view));

		/** Retrieve RESPIRATORYRATE_MIN **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueMin(highlow_aggregation),
				queryCreator.createQueryParameterDateValueGreaterThan(currentdate));
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.RESPIRATORYRATE_MIN);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new RespiratoryRateMinMaxCallback(view));

		/** Retrieve RESPIRATORYRATE_MAX **/
		url = queryCreator.createQuery(Util.userID, code, null,
				queryCreator.createQueryParameterAggregationValueMax(highlow_aggregation),
				queryCreator.createQueryParameterDateValueGreaterThan(currentdate));
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.RESPIRATORYRATE_MAX);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new RespiratoryRateMinMaxCallback(view));

	}

	/**
	 * Handles one tile-statistic response. The response's data type decides whether the values are
	 * reduced to a minimum, an average or a maximum, and whether the tile's low, avg or high field
	 * is written.
	 */
	public class RespiratoryRateMinMaxCallback implements AsyncCallback<FitnessDataRsp> {

		private String name = "RespiratoryRate";
		private FitnessDashboardView view;
		/**
		 * Running result for this response: the current minimum or maximum, or the sum of values
		 * for the average. It starts at 0, which the min and max checks treat as nothing seen yet.
		 */
		private double value;

		public RespiratoryRateMinMaxCallback(FitnessDashboardView view) {
			super();
			this.view = view;
		}

		public void onFailure(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result) {

			// The field is reset to "n/A" first, so it keeps that text when the response holds no
			// entries or parsing throws.
			if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MIN) {
				view.getRespiratoryRateChartTile().setLow("n/A");
			}
			if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_AVG) {
				view.getRespiratoryRateChartTile().setAvg("n/A");
			}
			if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MAX) {
				view.getRespiratoryRateChartTile().setHigh("n/A");
			}

			JSONParserFitnessData parser = Util.getJsonParserFitnessData();

			try {
				ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result
						.getFitnessDataJSON());

				if (parsedFitnessResources != null && !parsedFitnessResources.isEmpty()) {

					int skipped = 0;
					for (FitnessResource currentFitnessResource : parsedFitnessResources) {
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// Entries whose value is the string "null" are counted in skipped, so they
						// are left out of the average's divisor.
						if ("null".equals(valueQuantityValue)) { skipped++; continue; }

						double temp = Double.valueOf(valueQuantityValue);

						if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MIN) {
							// Example for minimum: values 14, 12 and 16 set value to 14 (since it
							// was 0), then 12, and it stays 12.
							if (value == 0 || temp < value) {
								value = temp;
							}
						}
						if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_AVG) {
							value += temp;
						}
						if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MAX) {
							if (value == 0 || temp > value) {
								value = temp;
							}
						}
					}

					if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MIN) {
						view.getRespiratoryRateChartTile().setLow(
								NumberFormat.getFormat("#.0").format(value)
										+ FitnessConstants.INSTANCE.respiratoryrateUnit());
					}
					if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_AVG) {
						// Mean over the non-null entries. Values "12", "null" and "18" sum to 30;
						// dividing by 3 - 1 = 2 gives 15, shown with "#.0" as 15.0 followed by the
						// unit.
						value = value / (parsedFitnessResources.size() - skipped);
						view.getRespiratoryRateChartTile().setAvg(
								NumberFormat.getFormat("#.0").format(value)
										+ FitnessConstants.INSTANCE.respiratoryrateUnit());
					}
					if (result.getDatatype() == FitnessDataType.RESPIRATORYRATE_MAX) {
						view.getRespiratoryRateChartTile().setHigh(
								NumberFormat.getFormat("#.0").format(value)
										+ FitnessConstants.INSTANCE.respiratoryrateUnit());
					}
				}

				// Fired after the tile field is updated, and also when the list was empty. It is
				// not fired when parsing or number conversion throws, because control jumps to the
				// catch block.
				Util.eventBus.fireEvent(new RespiratoryRateEvent());

			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
			}
		}
	}

}
