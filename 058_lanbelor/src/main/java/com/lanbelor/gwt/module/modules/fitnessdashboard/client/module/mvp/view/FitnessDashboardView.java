/*
 * Declares what the dashboard view exposes to its presenter and to helpers such as the time-range
 * handlers: a Highcharts Chart and a QuickChartTile for each of ten measurements, overview tiles
 * for several of them, and calls to reflow, clear the charts and report patient-selection
 * problems. Handlers read a chart to clear it and show loading, then write formatted figures into
 * the matching tile once their asynchronous responses arrive.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view;

import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewBloodPressureTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewHighAvgLowTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewTotalTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.QuickChartTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenter;
import com.lanbelor.gwt.mvp.view.View;

import org.moxieapps.gwt.highcharts.client.Chart;

public interface FitnessDashboardView extends View<FitnessDashboardPresenter>
{

	public Chart getDistanceChart();

	public Chart getEnergyBurnedChart();

	public Chart getStepCountChart();

	public Chart getHeartRateChart();

	public Chart getBodyFatChart();

	public Chart getBodyMassChart();

	public Chart getBMIChart();

	public Chart getRespiratoryRateChart();

	/**
	 * TemperatureTimeRangeChangeHandler removes all series from this chart and shows the loading
	 * image on it before sending its requests.
	 */
	public Chart getTemperatureChart();

	public Chart getBloodPressureChart();

	public QuickChartTile getDistanceChartTile();

	public QuickChartTile getEnergyBurnedChartTile();

	public QuickChartTile getStepCountChartTile();

	public QuickChartTile getHeartRateChartTile();

	public QuickChartTile getBodyFatChartTile();

	public QuickChartTile getBodyMassChartTile();

	public QuickChartTile getBMIChartTile();

	public QuickChartTile getRespiratoryRateChartTile();

	/**
	 * Receives the low, average and high text from TemperatureMinMaxCallback and is handed to
	 * ChartCallback for the temperature series.
	 */
	public QuickChartTile getTemperatureChartTile();

	public QuickChartTile getBloodPressureChartTile();

	public OverviewHighAvgLowTile getBodyMassOverviewHighAvgLowTile();

	public OverviewHighAvgLowTile getBodyFatOverviewHighAvgLowTile();

	public OverviewHighAvgLowTile getBMIOverviewHighAvgLowTile();

	public OverviewHighAvgLowTile getTemperatureOverviewHighAvgLowTile();

	public OverviewBloodPressureTile getBloodPressureOverviewTile();

	public OverviewTotalTile getActiveEnergyBurnedOverviewTotalTile();

	public OverviewTotalTile getDistanceOverviewTotalTile();

	public OverviewTotalTile getStepOverviewTotalTile();

	public void reflow();

	public void notifyNoPatientSelected();

	public void notifyPatientHasNoId();

	public void clearCharts();
}
