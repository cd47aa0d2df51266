/*
 * Reloads the energy-burned chart when the user picks a time range. It clears the chart, prepares
 * the query creator's time frame for the range, and sends two asynchronous fitness-data requests
 * for the current user. The first is summed at a fine granularity and goes to a ChartCallback
 * built for the energy-burned tile. The second is summed over the whole range and goes to
 * EnergyBurnedTotalCallback, which adds up the returned values and animates the total into the
 * tile text. Both requests share the same code and date parameter.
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

public class ActiveEnergyBurnedTimeRangeChangeHandler implements TimeRangeChangeHandler {

    protected FitnessDashboardView view = null;

    public ActiveEnergyBurnedTimeRangeChangeHandler(FitnessDashboardView view) {
	this.view = view;
    }

    @Override
    public void onTimeRangeChange(String timeRange) {

	// Series are removed and the loading image is shown before any request goes out, so old data
	// is not visible while both responses are pending.
	view.getEnergyBurnedChart().removeAllSeries();
	view.getEnergyBurnedChart().showLoading(Util.loadingImage);

	FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

	String code = Util.fitnessCodes.get(FitnessDataType.ENERGY_BURNED);

	// The same Date object goes to the prepare call and then to
	// createQueryParameterDateValueGreaterThan. The date parameter is built only after the time
	// frame has been prepared.
	Date currentdate = new Date();
	String base_aggregation = "", sum_aggregation = "";

	// These are independent, case-sensitive exact-match checks. A label matching none of them
	// leaves both aggregations empty and prepares no time frame. Month and Year share the day base
	// aggregation and differ only in the total's aggregation.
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

	String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

	ChartCallback chartCallback = new ChartCallback(view.getEnergyBurnedChartTile(), FitnessDataType.ENERGY_BURNED, FitnessConstants.INSTANCE.energySeries(), false);
	FitnessDataRq rq = null;
	String url = null;

	// The base request sums at the finer aggregation and is answered by chartCallback.
	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueSum(base_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.ENERGY_BURNED);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);

	// The total request uses the same code and date, summed at the coarser aggregation. A fresh
	// EnergyBurnedTotalCallback is created each time, so its running total starts at zero for
	// every range change.
	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueSum(sum_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.ENERGY_BURNED);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new EnergyBurnedTotalCallback());
    }

    private class EnergyBurnedTotalCallback implements AsyncCallback<FitnessDataRsp> {
	private String name = "EnergyBurned";
	/**
	 * value accumulates the sum of every returned resource, then drives both the count-up and the
	 * final text.
	 */
	private double value = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
	 */
	public void onFailure(Throwable caught) {
	    SpiritGwtApplicationAccess.get().log().error("Error on requesting '" + name + "'", caught);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(FitnessDataRsp result) {
	    JSONParserFitnessData parser = Util.getJsonParserFitnessData();
	    try {

		// parse the data resource XJson string and return the data resource object
		ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());
		if (parsedFitnessResources != null && !parsedFitnessResources.isEmpty()) {

		    for (FitnessResource currentFitnessResource : parsedFitnessResources) {

			String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
			// Entries whose value is the literal string "null" are skipped. Any other non-numeric
			// value makes Double.valueOf throw, which the catch below logs without changing the
			// tile.
			if ("null".equals(valueQuantityValue)) continue;

			value = value + Double.valueOf((valueQuantityValue));

		    }
		    // The total counts up over 500 ms. For example, with value 800, an update at progress
		    // 0.5 shows 400 kcals.
		    CountAnimation countAnimation = new CountAnimation();
		    countAnimation.run(500);
		} else {
		    view.getEnergyBurnedChartTile().setTileText("<b>N/A</b>");
		}
	    } catch (Exception e) {
		SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);
	    }
	}

	private class CountAnimation extends Animation {

	    public CountAnimation() {
	    }

	    @Override
	    protected void onUpdate(double progress) {
		view.getEnergyBurnedChartTile().setTileText("Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.ENERGY_BURNED) + "\">" + Math.round(value * progress) + " kcals" + " </b> burned");
	    }

	    @Override
	    protected void onComplete() {
		super.onComplete();
		// The final text floors the total and replaces every comma in the formatted number with a
		// dot. With comma grouping, 12345.7 becomes 12.345.
		view.getEnergyBurnedChartTile().setTileText(
			"Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.ENERGY_BURNED) + "\">" + NumberFormat.getFormat("###,###,###,###.###").format(Math.floor(value)).replace(",", ".") + " kcals </b> burned");
	    }
	}
    }
}
