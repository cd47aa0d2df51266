/*
 * Declares the chart settings a fitness details presenter exposes: a data type, an aggregation
 * given as a string, and a date range set through separate from and to setters. Only the data type
 * and the aggregation have getters.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter;

import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.FitnessDetailsView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.Date;

public interface FitnessDetailsPresenter extends Presenter<FitnessDetailsPresenter, FitnessDetailsView>
{

    public void setDetailsChartDataType(FitnessDataType dataType);

    public FitnessDataType getDetailsChartDataType();

    public void setAggregation(String aggregation);

    public String getAggregation();
    
    public void setFromDate(Date fromDate);
    
    public void setToDate(Date toDate);
}
