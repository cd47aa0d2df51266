/*
 * Reloads the body-fat chart and its low, average and high figures whenever a time range is
 * picked. Each change clears the chart, shows the loading image and sends four remote fitness-data
 * requests that share one user, code and date filter. The first request uses the finer base
 * aggregation and goes to a ChartCallback, which fills the chart. The other three ask for average,
 * minimum and maximum over the coarser high/low aggregation, and each gets its own
 * BodyFatMinMaxCallback. Each callback branches on the datatype of its response, so the replies
 * can arrive in any order and each writes only its own field of the tile.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.BodyFatEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;

public class BodyFatTimeRangeChangeHandler implements TimeRangeChangeHandler{


	/**
	 * Main view this handler creates charts in.
	 */
	protected FitnessDashboardView view = null;

	
	// Constructor
	
	public BodyFatTimeRangeChangeHandler(FitnessDashboardView view) {
		this.view = view;
	}
	
	
	// Methods
	
	public void onTimeRangeChange(String timeRange) {
		// TODO [DEV] Check for all params available

		// Reset the chart and display the loading window
		view.getBodyFatChart().removeAllSeries();
		view.getBodyFatChart().showLoading(Util.loadingImage);

		// Build queries
		// Create the query creator and fill with standard params
		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();
		// Code of resource to load
		String code = Util.fitnessCodes.get(FitnessDataType.BODYFATPERCENTAGE);
		Date currentdate = new Date();
		// The four checks below are plain ifs, but the strings differ, so at most one branch runs.
		// Any other value leaves both aggregations empty and prepares no time frame. A null
		// timeRange throws a NullPointerException at the first equals.
		String base_aggregation = "";
		String highlow_aggregation = "";

		// Prepare date/aggregation depending on timeRange
		if (timeRange.equals("Day")) {
			highlow_aggregation= "value-count-day";
			base_aggregation = "value-count-minute";
			// Year uses the same base aggregation as Month. Only the high/low aggregation and the
			// prepared time frame differ between them.
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}
		if (timeRange.equals("Week")) {
			highlow_aggregation= "value-count-week";
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}
		if (timeRange.equals("Month")) {
			highlow_aggregation= "value-count-month";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}
		if (timeRange.equals("Year")) {
			highlow_aggregation= "value-count-year";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}
		// date param
		String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);
		
			// Create callback, requesttype and request and attach to queue
			ChartCallback chartCallback = new ChartCallback(view.getBodyFatChartTile(), FitnessDataType.BODYFATPERCENTAGE, FitnessConstants.INSTANCE.bodyfatSeries(), true);
			FitnessDataRq rq = null;
			String url = null;
			
			// Create queries and add it to the request queue
			// First the basic query
			// Create query and build request
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(base_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			// The datatype set here is what BodyFatMinMaxCallback compares against the response,
			// to decide whether it holds the low, average or high figure.
			rq.setDatatype(FitnessDataType.BODYFATPERCENTAGE);
			// Send request
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
			
			// Queries to get avg, min and max
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(highlow_aggregation), date);
			// A fresh request object is built for each call, so a pending call keeps its own URL
			// and datatype.
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYFATPERCENTAGE_AVG);
			// A new callback is needed per request because the callback accumulates into its own
			// value field.
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyFatMinMaxCallback(view));
			
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMin(highlow_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYFATPERCENTAGE_MIN);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyFatMinMaxCallback(view));
			
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMax(highlow_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYFATPERCENTAGE_MAX);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyFatMinMaxCallback(view));
	}
	
	/**
	 * Handles one min, avg or max reply. Its value field starts at 0 and is never reset, so an
	 * instance must serve only one response.
	 */
	public class BodyFatMinMaxCallback implements AsyncCallback<FitnessDataRsp>{

		private String name = "BodyFat";
		private FitnessDashboardView view;
		
		/**
		 * Holds the running minimum, maximum or sum. For min and max, 0 stands for "no value yet".
		 */
		private double value;
		
		public BodyFatMinMaxCallback(FitnessDashboardView view) {
			this.view = view;
		}
		
		public void onFailure(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result) {
			
			// The tile field is set to "n/A" first, so it keeps that text when the reply is empty
			// or when parsing throws.
			if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MIN)
				view.getBodyFatChartTile().setLow("n/A");

			if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_AVG)
				view.getBodyFatChartTile().setAvg("n/A");

			if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MAX)
				view.getBodyFatChartTile().setHigh("n/A");

			
			JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			try {
				ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());

				if(parsedFitnessResources != null && !parsedFitnessResources.isEmpty()){

					int skipped = 0;
					for(FitnessResource currentFitnessResource : parsedFitnessResources) {
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// Entries whose value is the string "null" are skipped and counted. They
						// never affect min or max, and they are taken out of the average's
						// divisor.
						if ("null".equals(valueQuantityValue)) { skipped++; continue; }
						
						double temp = Double.valueOf(valueQuantityValue);
						
						if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MIN){
							// Because 0 stands for unset, the first real entry is always taken.
							// For example, 0.25, 0.22 and 0.27 give 0.25, then 0.22, then stay at
							// 0.22.
							if(value == 0 || temp < value)
								value = temp;
						}
						if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_AVG){
							value += temp;
						}
						if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MAX){
							// For example, 0.22, 0.27 and 0.25 give 0.22, then 0.27, then stay at
							// 0.27.
							if(value == 0 || temp > value)
								value = temp;
						}
						
						// TODO [DEV] Show all series? Or only last one?
						// TODO [DEV] One value per Series? Or all values in one Series?
					}
					
					if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MIN){
						// Values come as fractions and are shown as percent. For example, 0.215
						// times 100 is 21.5 and formats with "#.0" as "21.5"; 0.05 gives "5.0".
						// The unit text is then appended.
						view.getBodyFatChartTile().setLow(NumberFormat.getFormat("#.0").format(value*100)+FitnessConstants.INSTANCE.bodyfatUnit());
					}
					if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_AVG){
						// Sum divided by count, e.g. 0.22 and 0.24 give 0.23, shown as "23.0". The
						// entries skipped as "null" are not counted.
						value = value / (parsedFitnessResources.size() - skipped);
						view.getBodyFatChartTile().setAvg(NumberFormat.getFormat("#.0").format(value*100)+FitnessConstants.INSTANCE.bodyfatUnit());
					}
					if(result.getDatatype() == FitnessDataType.BODYFATPERCENTAGE_MAX){
						view.getBodyFatChartTile().setHigh(NumberFormat.getFormat("#.0").format(value*100)+FitnessConstants.INSTANCE.bodyfatUnit());
					}
				}
				
				// The event is fired after every reply that parses, empty ones included. It is not
				// fired when parsing throws.
				Util.eventBus.fireEvent(new BodyFatEvent());
				
			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
			}
		}
		
	}
	
}
