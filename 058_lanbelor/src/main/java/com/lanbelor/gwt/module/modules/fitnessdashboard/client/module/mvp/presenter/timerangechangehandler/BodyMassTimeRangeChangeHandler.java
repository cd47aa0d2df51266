/*
 * Reloads the body-mass chart and its low, average and high figures for the chosen time range. The
 * flow matches the body-fat handler: it clears the chart, shows the loading image, then sends one
 * series request to a ChartCallback plus average, minimum and maximum requests, each with its own
 * BodyMassMinMaxCallback. Values are shown as they arrive, with one decimal and the body-mass
 * unit, not scaled to percent. Each callback fires a BodyFatEvent on the shared event bus once its
 * reply has parsed.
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

public class BodyMassTimeRangeChangeHandler implements TimeRangeChangeHandler{


	/**
	 * Main view this handler creates charts in.
	 */
	protected FitnessDashboardView view = null;

	
	// Constructor
	
	public BodyMassTimeRangeChangeHandler(FitnessDashboardView view) {
		this.view = view;
	}
	
	
	// Methods
	
	public void onTimeRangeChange(String timeRange) {
		// TODO [DEV] Check for all params available

		// Reset the chart and display the loading window
		view.getBodyMassChart().removeAllSeries();
		view.getBodyMassChart().showLoading(Util.loadingImage);

		// Build queries
		// Create the query creator and fill with standard params
		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();
		// Code of resource to load
		String code = Util.fitnessCodes.get(FitnessDataType.BODYMASS);
		Date currentdate = new Date();
		// Only one of the branches below can match. An unmatched string leaves both aggregations
		// empty and calls no prepare method, and null throws at the first equals.
		String base_aggregation = "";
		String highlow_aggregation = "";

		// Prepare date/aggregation depending on timeRange
		if (timeRange.equals("Day")) {
			highlow_aggregation= "value-count-day";
			base_aggregation = "value-count-minute";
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
			ChartCallback chartCallback = new ChartCallback(view.getBodyMassChartTile(), FitnessDataType.BODYMASS, FitnessConstants.INSTANCE.bodymassSeries(), false);
			FitnessDataRq rq = null;
			String url = null;
			
			// Create queries and add it to the request queue
			// First the basic query
			// Create query and build request
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(base_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			// The callbacks decide which tile field to fill from the datatype of the response, so
			// each request has to carry its own BODYMASS variant.
			rq.setDatatype(FitnessDataType.BODYMASS);
			// Send request
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
			
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(highlow_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYMASS_AVG);
			// Each request gets a new callback, since value accumulates inside the instance.
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyMassMinMaxCallback(view));
			
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMin(highlow_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYMASS_MIN);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyMassMinMaxCallback(view));
			
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMax(highlow_aggregation), date);
			rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BODYMASS_MAX);
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BodyMassMinMaxCallback(view));
	}
	
	/**
	 * Reduces one avg, min or max reply to a single tile figure. One instance serves one response,
	 * because value is never reset.
	 */
	public class BodyMassMinMaxCallback implements AsyncCallback<FitnessDataRsp>{
		
		private String name = "BodyMass";
		
		/**
		 * The running min, max or sum. The starting 0 doubles as the "unset" marker for min and
		 * max.
		 */
		private double value;
		private FitnessDashboardView view;
		
		public BodyMassMinMaxCallback(FitnessDashboardView view) {
			this.view = view;
		}
		
		public void onFailure(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result) {
			// The placeholder is written before parsing, so an empty list or a parse failure
			// leaves "n/A" on the tile.
			if(result.getDatatype() == FitnessDataType.BODYMASS_MIN)
				view.getBodyMassChartTile().setLow("n/A");

			if(result.getDatatype() == FitnessDataType.BODYMASS_AVG)
				view.getBodyMassChartTile().setAvg("n/A");

			if(result.getDatatype() == FitnessDataType.BODYMASS_MAX)
				view.getBodyMassChartTile().setHigh("n/A");

			
			JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			try {
				ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());

				if(parsedFitnessResources != null && !parsedFitnessResources.isEmpty()){

					int skipped = 0;
					for(FitnessResource currentFitnessResource : parsedFitnessResources) {
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// An entry with the text "null" is counted in skipped and ignored, so the
						// average divides only by real values.
						if ("null".equals(valueQuantityValue)) { skipped++; continue; }
						
						double temp = Double.valueOf(valueQuantityValue);
						
						if(result.getDatatype() == FitnessDataType.BODYMASS_MIN){
							// For example, 82, 80 and 81 give 82, then 80, then stay at 80.
							if(value == 0 || temp < value)
								value = temp;
						}
						if(result.getDatatype() == FitnessDataType.BODYMASS_AVG){
							value += temp;
						}
						if(result.getDatatype() == FitnessDataType.BODYMASS_MAX){
							// For example, 80, 82 and 81 give 80, then 82, then stay at 82.
							if(value == 0 || temp > value)
								value = temp;
						}
						
						// TODO [DEV] Show all series? Or only last one?
						// TODO [DEV] One value per Series? Or all values in one Series?
					}
					if(result.getDatatype() == FitnessDataType.BODYMASS_MIN){
						// Shown unscaled with "#.0", so 79.64 becomes "79.6" before the unit is
						// appended.
						view.getBodyMassChartTile().setLow(NumberFormat.getFormat("#.0").format(value)+FitnessConstants.INSTANCE.bodymassUnit());
					}
					if(result.getDatatype() == FitnessDataType.BODYMASS_AVG){
						// Sum divided by count, e.g. 80 and 82 give 81, shown as "81.0". The
						// entries skipped as "null" are not counted.
						value = value / (parsedFitnessResources.size() - skipped);
						view.getBodyMassChartTile().setAvg(NumberFormat.getFormat("#.0").format(value)+FitnessConstants.INSTANCE.bodymassUnit());
					}
					if(result.getDatatype() == FitnessDataType.BODYMASS_MAX){
						view.getBodyMassChartTile().setHigh(NumberFormat.getFormat("#.0").format(value)+FitnessConstants.INSTANCE.bodymassUnit());
					}
				}
				
				// The event fires for every reply that parses, even an empty one. A parse
				// exception skips it and only logs.
				Util.eventBus.fireEvent(new BodyFatEvent());
				
			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
			}
		}
		
	}
	
}
