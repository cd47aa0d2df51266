package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.QuickChartTile;

import org.moxieapps.gwt.highcharts.client.Chart;

/**
 * Base for per-chart handlers. onTimeRangeChange clears the chart, then delegates to onChange,
 * which does nothing here.
 */
public class AbstractFitnessDataTimeRangeChangeHandler implements TimeRangeChangeHandler {

    /*
     * Fitness Data type
     */
    protected FitnessDataType fitnessDataType = null;
    /*
     * Fitness Data type code
     */
    protected String code = null;

    /*
     * Chart
     */
    protected Chart chart = null;
    protected QuickChartTile quickChartTile = null;

    /*
     * FitnessDataQueryCreator
     */
    protected FitnessDataQueryCreator queryCreator = null;

    /*
     * Creates a new TimeRangeChangeHandler for the specific data type chart(s).
     * 
     * @param fitnessDataType
     * @param chart
     */
    public AbstractFitnessDataTimeRangeChangeHandler(FitnessDataType fitnessDataType, Chart chart, QuickChartTile quickChartTile) {
	this.fitnessDataType = fitnessDataType;
	// Needs fitnessDataType set first. The code is looked up once and kept for every later change.
	this.code = Util.fitnessCodes.get(this.fitnessDataType);
	this.chart = chart;
	this.quickChartTile = quickChartTile;
	// Called from the constructor, so an override runs before the subclass's own field
	// initializers.
	queryCreator = getFitnessDataQueryCreator();
    }

    /**
     * Leaves quickChartTile null.
     */
    public AbstractFitnessDataTimeRangeChangeHandler(FitnessDataType fitnessDataType, Chart chart) {
	this(fitnessDataType, chart, null);
    }

    /*
     * Handles the change event.
     * 
     * @param the selected time range
     */
    protected void onChange(String timeRange) {

    }

    /*
     * Helper method to create the queryCreator
     * 
     * @return the fitness data query creator.
     */
    protected FitnessDataQueryCreator getFitnessDataQueryCreator() {
	return Util.getFitnessDataQueryCreator();
    }

    /*
     * Clean the chart for new data.
     */
    protected void resetChart() {
	// A null chart is allowed; resetting is then skipped.
	if (chart != null) {
	    chart.removeAllSeries();
	    chart.showLoading(Util.loadingImage);
	}
    }

    @Override
    public void onTimeRangeChange(String timeRange) {
	// Clearing comes first so the old series are gone and the loading image shows before onChange
	// asks for new data.
	resetChart();
	onChange(timeRange);
    }

}
