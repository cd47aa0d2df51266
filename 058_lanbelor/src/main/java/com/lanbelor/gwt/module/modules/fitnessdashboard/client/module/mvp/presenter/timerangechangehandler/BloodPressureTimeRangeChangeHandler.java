/*
 * Reloads the blood-pressure chart for a chosen time range with a single asynchronous request. It
 * clears the chart, prepares the query creator's time frame, and builds a query on the systolic
 * code with an averaged aggregation. The response goes to BloodPressureSystolicCallback along with
 * the view and the aggregation and date parameters used for the query.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DefaultDateTimeFormatInfo;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.BloodPressureSystolicCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;

import java.util.Date;

public class BloodPressureTimeRangeChangeHandler implements TimeRangeChangeHandler {

    protected FitnessDashboardView view = null;

    /**
     * This is the formatting info shared by the three patterns below. GWT's DateTimeFormat
     * constructor is protected, which is why each pattern is created as an empty anonymous
     * subclass.
     */
    DefaultDateTimeFormatInfo info = new DefaultDateTimeFormatInfo();

    DateTimeFormat dtfz = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.sssZ", info) {
    };
    DateTimeFormat dtfz2 = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ssZ", info) {
    };
    DateTimeFormat dtf = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss", info) {
    };

    public BloodPressureTimeRangeChangeHandler(FitnessDashboardView view) {
	this.view = view;
    }

    @Override
    public void onTimeRangeChange(String timeRange) {

	view.getBloodPressureChart().removeAllSeries();
	view.getBloodPressureChart().showLoading(Util.loadingImage);

	FitnessDataQueryCreator queryCreator = Util.getFitnessDataQueryCreator();

	String code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_SYSTOLIC);

	Date currentdate = new Date();
	String aggregation = "";

	// Only the time frame depends on the range. A label matching none of the four prepares no time
	// frame.
	if (timeRange.equals("Day")) {
	    queryCreator.prepareDateTimeFrameDay(currentdate);
	}

	if (timeRange.equals("Week")) {
	    queryCreator.prepareDateTimeFrameWeek(currentdate);
	}

	if (timeRange.equals("Month")) {
	    queryCreator.prepareDateTimeFrameMonth(currentdate);
	}

	if (timeRange.equals("Year")) {
	    queryCreator.prepareDateTimeFrameYear(currentdate);
	}

	String date = queryCreator.createQueryParameterDateValueGreaterThan(currentdate);

	// The aggregation is the same for every range, unlike the energy and BMI handlers, which vary
	// it.
	aggregation = queryCreator.createQueryParameterAggregationValueAvg("value-count-hour");
	FitnessDataRq rq = new FitnessDataRq();
	String url = null;

	url = queryCreator.createQuery(Util.userID, code, null, aggregation, date);

	rq.setRequestURL(url);
	// The query uses the systolic code, but the request is tagged with the general BLOODPRESSURE
	// datatype.
	rq.setDatatype(FitnessDataType.BLOODPRESSURE);

	EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new BloodPressureSystolicCallback(view, aggregation, date));
    }
}
