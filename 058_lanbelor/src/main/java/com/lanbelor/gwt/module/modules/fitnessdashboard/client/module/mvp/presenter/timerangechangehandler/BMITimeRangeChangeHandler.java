/*
 * Reloads the BMI chart and its low, average and high tile figures for a chosen time range. After
 * clearing the chart and preparing the query creator's time frame, it sends four asynchronous
 * requests for the current user, all with the same code and date parameter. One is a fine-grained
 * average that feeds ChartCallback for the chart. The other three are the average, minimum and
 * maximum at the range's coarse aggregation, each answered by its own BMIMinMaxCallback. Each of
 * those callbacks identifies its statistic by the datatype in the response, writes it to the
 * matching tile field, then fires a BMIEvent on the shared event bus.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.common.events.BMIEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.json.FitnessResource;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.ArrayList;
import java.util.Date;

public class BMITimeRangeChangeHandler implements TimeRangeChangeHandler {

    protected FitnessDashboardView view = null;

    public BMITimeRangeChangeHandler(FitnessDashboardView view) {
	this.view = view;
    }

    @Override
    public void onTimeRangeChange(String timeRange) {

	view.getBMIChart().removeAllSeries();
	view.getBMIChart().showLoading(Util.loadingImage);

	FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

	String code = Util.fitnessCodes.get(FitnessDataType.BODYMASSINDEX);

	Date currentdate = new Date();
	String base_aggregation = "", highlow_aggregation = "";

	// These are independent exact-match checks. An unmatched label leaves both aggregations empty
	// and prepares no time frame. Month and Year differ only in the coarse aggregation.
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

	String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

	ChartCallback chartCallback = new ChartCallback(view.getBMIChartTile(), FitnessDataType.BODYMASSINDEX, FitnessConstants.INSTANCE.bodymassindexSeries(), false);
	FitnessDataRq rq = null;
	String url = null;

	// The chart request averages at the fine aggregation and is handled by chartCallback for the
	// BMI tile.
	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(base_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.BODYMASSINDEX);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);

	// The three statistic requests differ only in the aggregation function and the datatype set on
	// the request. The callback branches on the datatype it finds in the response.
	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueAvg(highlow_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.BODYMASSINDEX_AVG);

	// A separate callback instance per request keeps each statistic's running value apart.
	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BMIMinMaxCallback(view));

	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMin(highlow_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.BODYMASSINDEX_MIN);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BMIMinMaxCallback(view));

	url = queryCreator.createQuery(Util.userID, code, null, queryCreator.createQueryParameterAggregationValueMax(highlow_aggregation), date);

	rq = new FitnessDataRq();
	rq.setRequestURL(url);
	rq.setDatatype(FitnessDataType.BODYMASSINDEX_MAX);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BMIMinMaxCallback(view));

    }

    public class BMIMinMaxCallback implements AsyncCallback<FitnessDataRsp> {
	private String name = "BMI";
	/**
	 * value starts at 0 and holds the running minimum, sum or maximum, depending on the response
	 * datatype.
	 */
	private double value;
	private FitnessDashboardView view;

	public BMIMinMaxCallback(FitnessDashboardView view) {
	    this.view = view;
	}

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

	    // reset the tile values until the result is parsed
	    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MIN)
		view.getBMIChartTile().setLow("n/A");
	    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_AVG)
		view.getBMIChartTile().setAvg("n/A");
	    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MAX)
		view.getBMIChartTile().setHigh("n/A");

	    JSONParserFitnessData parser = Util.getJsonParserFitnessData();
	    try {

		// parse the data resource XJson string and return the data resource object
		ArrayList<FitnessResource> parsedFitnessResources = parser.parseFitnessResources(result.getFitnessDataJSON());
		if (parsedFitnessResources != null && !parsedFitnessResources.isEmpty()) {

		    int skipped = 0;
		    for (FitnessResource currentFitnessResource : parsedFitnessResources) {

			String valueQuantityValue = currentFitnessResource.getValueQuantity().getValue();
			// Literal "null" values are counted in skipped, so the average divides only by real
			// samples.
			if ("null".equals(valueQuantityValue)) { skipped++; continue; }
			double temp = Double.valueOf(valueQuantityValue);

			if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MIN) {
			    // A value of 0 means nothing has been seen yet, so the first real sample always
			    // becomes the minimum. For example, 24.1 then 23.8 leaves 23.8.
			    if (value == 0 || temp < value)
				value = temp;
			}

			if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_AVG) {
			    value = value + temp;
			}

			if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MAX) {
			    // The maximum works the same way: 0 is replaced by the first real sample, and
			    // after that only by larger ones.
			    if (value == 0 || temp > value)
				value = temp;
			}

		    }

		    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MIN) {
			// The pattern #.0 always shows one decimal place, so 23.84 is shown as 23.8.
			view.getBMIChartTile().setLow(NumberFormat.getFormat("#.0").format(this.value));
		    }

		    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_AVG) {
			// The average is the sum over non-skipped samples. For example, 24.0, "null" and 25.0
			// give 49.0 / (3 - 1) = 24.5.
			value = this.value / (parsedFitnessResources.size() - skipped);
			view.getBMIChartTile().setAvg(NumberFormat.getFormat("#.0").format(value));
		    }

		    if (result.getDatatype() == FitnessDataType.BODYMASSINDEX_MAX) {
			view.getBMIChartTile().setHigh(NumberFormat.getFormat("#.0").format(value));
		    }

		}
		// The event fires after any parse that throws nothing, including an empty or null list,
		// which leaves the tile field at n/A.
		Util.eventBus.fireEvent(new BMIEvent());
	    } catch (Exception e) {
		// A parse or number failure is only logged. The tile field keeps the n/A set above, and no
		// BMIEvent is fired.
		SpiritGwtApplicationAccess.get().log().error("Parsing failed for '" + name + "'", e);

	    }
	}

    }

}
