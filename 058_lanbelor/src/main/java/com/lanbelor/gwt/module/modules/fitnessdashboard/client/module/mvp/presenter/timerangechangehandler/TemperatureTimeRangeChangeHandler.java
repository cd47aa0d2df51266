/*
 * Reloads the dashboard's temperature chart and its low, average and high figures whenever the
 * user picks a new time range. onTimeRangeChange blanks the chart and maps the range to two
 * aggregation levels and a date window on one query creator. It then sends four asynchronous
 * fitness-data requests: one for the chart series, handled by ChartCallback, and one each for the
 * average, minimum and maximum, each handled by its own TemperatureMinMaxCallback. Each of those
 * callbacks reduces the returned readings to a single number, writes it to the temperature tile
 * and fires a TemperatureEvent on the shared event bus.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.TemperatureEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no state beyond the view, so one instance can serve repeated range changes; every call
 * builds fresh requests and callbacks.
 */
public class TemperatureTimeRangeChangeHandler implements TimeRangeChangeHandler
{

	protected FitnessDashboardView view = null;

	public TemperatureTimeRangeChangeHandler(FitnessDashboardView view)
	{
		this.view = view;
	}

	public void onTimeRangeChange(String timeRange)
	{

		// Old series are removed first so points from the previous range are not left on screen
		// while the new requests are in flight.
		view.getTemperatureChart().removeAllSeries();
		view.getTemperatureChart().showLoading(Util.loadingImage);

		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

		String code = Util.fitnessCodes.get(FitnessDataType.TEMPERATURE);
		Date currentdate = new Date();
		String base_aggregation = "";
		String highlow_aggregation = "";

		// Only the exact strings Day, Week, Month and Year are recognised; any other value leaves
		// both aggregations empty and prepares no date frame, yet the four requests below are
		// still sent. A null range throws a NullPointerException here, after the chart was already
		// cleared.
		if (timeRange.equals("Day"))
		{
			// The tile figures use the coarser highlow_aggregation while the chart averages over
			// the finer base_aggregation; for Day that is daily tile buckets against per-minute
			// chart points, and Week pairs weekly with hourly.
			highlow_aggregation = "value-count-day";
			base_aggregation = "value-count-minute";
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}

		if (timeRange.equals("Week"))
		{
			highlow_aggregation = "value-count-week";
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}

		if (timeRange.equals("Month"))
		{
			highlow_aggregation = "value-count-month";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}

		// Year keeps the daily chart buckets used by Month and only widens the tile bucket and the
		// date frame.
		if (timeRange.equals("Year"))
		{
			highlow_aggregation = "value-count-year";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}

		// Built once and reused by all four queries, so the chart and the three tile figures are
		// filtered by the same date parameter.
		String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

		ChartCallback chartCallback = new ChartCallback(view.getTemperatureChartTile(), FitnessDataType.TEMPERATURE, FitnessConstants.INSTANCE.temperatureSeries(), false);

		FitnessDataRq rq = null;
		String url = null;

		// CHART
		url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(base_aggregation),
				date);
		// rq is reassigned to a new object before each call rather than mutated, so the object
		// passed to an earlier call keeps its own URL and datatype.
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.TEMPERATURE);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);

		// HIGH, AVG, LOW
		// getting aaverage value
		url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(highlow_aggregation),
				date);
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		// The three tile requests differ only in aggregation function and datatype;
		// TemperatureMinMaxCallback branches on the datatype of the response it receives.
		rq.setDatatype(FitnessDataType.TEMPERATURE_AVG);
		// A separate callback per request is needed because each instance accumulates into its own
		// value field; sharing one would mix the average's running sum with the min or max.
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new TemperatureMinMaxCallback(view));
		// getting minimum value
		url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMin(highlow_aggregation),
				date);
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.TEMPERATURE_MIN);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new TemperatureMinMaxCallback(view));
		// getting max value
		url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMax(highlow_aggregation),
				date);
		rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.TEMPERATURE_MAX);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new TemperatureMinMaxCallback(view));

	}

	/**
	 * Meant for a single response: value is never reset, so a reused instance would start from its
	 * previous result.
	 */
	public class TemperatureMinMaxCallback implements AsyncCallback<FitnessDataRsp>
	{

		/**
		 * Used only in the two log messages.
		 */
		private String name = "Temperature";

		private FitnessDashboardView view;
		/**
		 * Running result: the lowest or highest reading so far, or the sum of readings for the
		 * average; it starts at 0.
		 */
		private double value;

		public TemperatureMinMaxCallback(FitnessDashboardView view)
		{
			this.view = view;
		}

		public void onFailure(Throwable caught)
		{
			// The tile is not touched here, so after a failed request it keeps whatever it showed
			// before.
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result)
		{
			// The matching tile field is reset to n/A before parsing, so it stays n/A if the
			// response has no resources or fails to parse.
			if (result.getDatatype() == FitnessDataType.TEMPERATURE_MIN)
			{
				view.getTemperatureChartTile().setLow("n/A");
			}
			if (result.getDatatype() == FitnessDataType.TEMPERATURE_AVG)
			{
				view.getTemperatureChartTile().setAvg("n/A");
			}
			if (result.getDatatype() == FitnessDataType.TEMPERATURE_MAX)
			{
				view.getTemperatureChartTile().setHigh("n/A");
			}

			JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			ArrayList<FitnessResource> parsedFitnessResources;
			try
			{
				parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());

				if (parsedFitnessResources != null && !parsedFitnessResources.isEmpty())
				{
					int skipped = 0;
					for (FitnessResource currentFitnessResource : parsedFitnessResources)
					{
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// Readings whose value text is the literal null are skipped and counted so
						// the average divides only by real readings; four resources with one null
						// give a divisor of 3.
						if ("null".equals(valueQuantityValue)) { skipped++; continue; }
						// A non-numeric value throws NumberFormatException here, which the catch
						// below logs, leaving the tile at n/A.
						double temp = Double.valueOf(valueQuantityValue);
						// value == 0 stands for no reading taken yet, so the first reading always
						// becomes the minimum; readings 36.8, 36.5, 37.1 end with value 36.5.
						if (result.getDatatype() == FitnessDataType.TEMPERATURE_MIN && (value == 0 || temp < value))
						{
							value = temp;
						}
						if (result.getDatatype() == FitnessDataType.TEMPERATURE_AVG)
						{

							value = value + temp;
						}
						// Same pattern for the maximum: with 36.8, 36.5, 37.1 value ends at 37.1.
						if (result.getDatatype() == FitnessDataType.TEMPERATURE_MAX && (value == 0 || temp > value))
						{
							value = temp;
						}

					}
					if (result.getDatatype() == FitnessDataType.TEMPERATURE_MIN)
					{
						view.getTemperatureChartTile().setLow(
								NumberFormat.getFormat("#.0").format(value) + FitnessConstants.INSTANCE.temperatureUnit());
					}
					if (result.getDatatype() == FitnessDataType.TEMPERATURE_AVG)
					{
						// Sum divided by the non-skipped count: 36.8 + 36.5 + 37.1 = 110.4,
						// divided by 3 gives 36.8, which the #.0 pattern formats as 36.8 followed
						// by the unit.
						value = value / (parsedFitnessResources.size() - skipped);
						view.getTemperatureChartTile().setAvg(
								NumberFormat.getFormat("#.0").format(value) + FitnessConstants.INSTANCE.temperatureUnit());
					}
					if (result.getDatatype() == FitnessDataType.TEMPERATURE_MAX)
					{
						view.getTemperatureChartTile().setHigh(
								NumberFormat.getFormat("#.0").format(value) + FitnessConstants.INSTANCE.temperatureUnit());
					}

					// Fired once per successful non-empty response, so these callbacks raise up to
					// three TemperatureEvents per range change.
					Util.eventBus.fireEvent(new TemperatureEvent());
				}
			}
			catch (Exception e1)
			{
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e1);
			}

		}
	}
}
