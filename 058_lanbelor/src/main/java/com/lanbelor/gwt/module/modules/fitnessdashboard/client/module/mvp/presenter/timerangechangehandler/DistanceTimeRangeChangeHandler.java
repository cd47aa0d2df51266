/*
 * Reloads the distance chart and a running total shown as tile text for the chosen time range.
 * Both requests use a sum aggregation: the base one feeds a ChartCallback for the chart, and the
 * coarser one feeds a DistanceTotalCallback. That callback adds up all non-null values and counts
 * the figure up on the tile in a 500 ms animation. The animation ends with the total in meters,
 * with dots between thousands, or shows N/A when the reply has no entries.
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

public class DistanceTimeRangeChangeHandler implements TimeRangeChangeHandler{


	/**
	 * Main view this handler creates charts in.
	 */
	protected FitnessDashboardView view = null;

	
	// Constructor
	
	public DistanceTimeRangeChangeHandler(FitnessDashboardView view) {
		this.view = view;

	}
	
	
	// Methods
	
	public void onTimeRangeChange(String timeRange) {
		// TODO [DEV] Check for all params available

		// Reset the chart and display the loading window
		view.getDistanceChart().removeAllSeries();
		view.getDistanceChart().showLoading(Util.loadingImage);

		// Build queries
		// Create the query creator and fill with standard params
		FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();
		// Code of resource to load
		String code = Util.fitnessCodes.get(FitnessDataType.DISTANCE);
		Date currentdate = new Date();
		String base_aggregation = "";
		String aggregation = "";
		String sum_aggregation = "";

		// Prepare date/aggregation depending on timeRange
		if (timeRange.equals("Day")) {
			// sum_aggregation sets the buckets for the total, while base_aggregation sets them for
			// the chart series. At most one branch matches; any other string leaves both empty.
			sum_aggregation= "value-count-day";
			base_aggregation = "value-count-minute";
			queryCreator.prepareDateTimeFrameDay(currentdate);
		}
		if (timeRange.equals("Week")) {
			sum_aggregation= "value-count-week";
			base_aggregation = "value-count-hour";
			queryCreator.prepareDateTimeFrameWeek(currentdate);
		}
		if (timeRange.equals("Month")) {
			sum_aggregation= "value-count-month";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameMonth(currentdate);
		}
		if (timeRange.equals("Year")) {
			sum_aggregation= "value-count-year";
			base_aggregation = "value-count-day";
			queryCreator.prepareDateTimeFrameYear(currentdate);
		}
		// date param
		String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);
		
			// Create callback, requesttype and request and attach to queue
			ChartCallback chartCallback = new ChartCallback(view.getDistanceChartTile(), FitnessDataType.DISTANCE, FitnessConstants.INSTANCE.distanceSeries(), false);
			FitnessDataRq rq = new FitnessDataRq();
			String url = null;
			

			// Create queries and add it to the request queue
			// First the basic query
			// Create query and build request
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueSum(base_aggregation), date);
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.DISTANCE);
			// Send request
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
			
			// Create query and build request
			url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueSum(sum_aggregation), date);
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.DISTANCE);
			// Send request
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new DistanceTotalCallback());
	}
	
	
	/**
	 * A non-static inner class, so it and its animation read the outer view to write the tile
	 * text.
	 */
	private class DistanceTotalCallback implements AsyncCallback<FitnessDataRsp>{

		private String name = "Distance";
		
		/**
		 * Sum of all non-null values in the reply. The animation reads it at every frame.
		 */
		private double value = 0;
		
		public void onFailure(Throwable caught) {
			SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
		}

		public void onSuccess(FitnessDataRsp result) {

			JSONParserFitnessData parser = Util.getJsonParserFitnessData();
			try {
				ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());

				// A null or empty list shows N/A. A parse exception is only logged and leaves the
				// tile text as it was.
				if(parsedFitnessResources != null && !parsedFitnessResources.isEmpty()){


					for(FitnessResource currentFitnessResource : parsedFitnessResources) {
						String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
						// Entries with the text "null" add nothing to the total.
						if ("null".equals(valueQuantityValue)) continue;
								
						value = value + Double.valueOf(valueQuantityValue);

						// TODO [DEV] Show all series? Or only last one?
						// TODO [DEV] One value per Series? Or all values in one Series?
					}
					CountAnimation countAnimation = new CountAnimation();
					// run(500) animates over 500 milliseconds, calling onUpdate with progress from
					// 0 to 1 and then onComplete.
					countAnimation.run(500);
				}
				else {
					view.getDistanceChartTile().setTileText("<b>N/A</b>");
				}
			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
			}
		}
		
		private class CountAnimation extends Animation {
			 
			  public CountAnimation() {
				  
			  }
			 
			  /**
			   * Shows the total scaled by progress and rounded. For example, with a value of
			   * 1234.6, progress 0.5 shows 617, and progress 1.0 shows 1235.
			   */
			  @Override
			  protected void onUpdate(double progress) {
				  // If progress reaches 1.0, the animation is completed.
				  
				  view.getDistanceChartTile().setTileText("Total of <b style=\"color:"+Util.fitnessColor.get(FitnessDataType.DISTANCE)+"\">"+
				  Math.round(value*progress)+" meters </b> travelled");
			  }
			 
			  /**
			   * The final text floors instead of rounding. For example, 1234.6 becomes 1234,
			   * formats as "1,234", and the comma is replaced so the tile reads "1.234 meters".
			   */
			  protected void onComplete () {
			    super.onComplete();
			    
			    view.getDistanceChartTile().setTileText("Total of <b style=\"color:"+Util.fitnessColor.get(FitnessDataType.DISTANCE)+"\">"+
			    NumberFormat.getFormat("###,###,###,###.###").format(Math.floor(value)).replace(",", ".")+" meters </b> travelled");
			  }
		}
		
	}


	
}
