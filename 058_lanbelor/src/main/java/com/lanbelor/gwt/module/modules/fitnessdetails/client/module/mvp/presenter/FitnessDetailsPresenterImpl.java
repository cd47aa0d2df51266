/*
 * Presenter for a fitness detail screen that draws one fitness data type over a date range, or up
 * to three types chosen in a filter, on a line chart or, for blood pressure, a column chart. The
 * detail type, aggregation and date range arrive through setters and must be set before
 * onActivate, which copies them into the pickers and, in a deferred command, clears the chart,
 * requests data for y axis 0 and styles that axis. The filter button handler validates the combo
 * and the date and time pickers, then redraws one axis per selected type. updateChartData reads
 * the pickers, builds a query URL from the patient id, type code, aggregation and range, and hands
 * each remote response to a callback bound to a chart and axis index. The fields
 * detailChartDataType, usedChart and opposite carry state from these handlers into
 * updateChartData.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.user.client.Command;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEventHandler;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback.BloodPressureSystolicDetailsCallback;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.callback.HearRateDetailsChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.FitnessDetailsView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.Date;

import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.PlotBand;

public class FitnessDetailsPresenterImpl extends PresenterBase<FitnessDetailsPresenter, FitnessDetailsView>
		implements FitnessDetailsPresenter {
	/**
	 * Kept alongside the base class so this class and its handlers reach the view directly.
	 */
	protected FitnessDetailsView view = null;
	private JSONArray resources = new JSONArray();
	private ArrayList<String> typeList = new ArrayList<>();

	/**
	 * Read once when the presenter is created; later changes to the base URL are not seen by this instance.
	 */
	private String baseURL = Util.getBaseURL();

	/**
	 * The type updateChartData requests. The setter fills it before activation; the filter loop
	 * overwrites it with each selected type in turn, so after a filter it holds the last type
	 * drawn.
	 */
	private FitnessDataType detailChartDataType = null;

	private PlotBand plotBandHealthy;
	private PlotBand plotBandFatBurning;
	private PlotBand plotBandAerobe;
	private PlotBand plotBandAnaerobe;
	private PlotBand plotBandDangerous;
	/**
	 * Spliced into the aggregation parameter, e.g. "month" gives "value-count-month-avg" or
	 * "value-count-month-sum".
	 */
	private String selectedAggregation = "month";
	/**
	 * Chart whose axes and series are being drawn. onActivate picks the column chart for blood
	 * pressure and the line chart otherwise; the filter handler always picks the line chart.
	 */
	private Chart usedChart;

	/**
	 * Side for the next non-blood-pressure axis; reset to false at each redraw so the first axis
	 * starts on the default side, then flipped after each one.
	 */
	private boolean opposite = false;

	/**
	 * Range handed in by the caller; copied into the date and time pickers on activation, which
	 * are what updateChartData actually reads.
	 */
	private Date fromDate;
	private Date toDate;

	/**
	 * bind gives the view this presenter; init then registers the event bus and filter button
	 * handlers, once per instance.
	 */
	public FitnessDetailsPresenterImpl(
			EventBus eventBus,
			Module<FitnessDetailsPresenter> module,
			SpiritGwtApplicationModuleConfig moduleClientConfig,
			FitnessDetailsView view
	) throws Exception {
		super(eventBus, module, moduleClientConfig, view);
		this.view = view;
		bind();
		init();
	}

	@Override
	public FitnessDetailsView getView() {
		return view;
	}

	public void bind() throws Exception {
        view.setPresenter(this);
	}

	@Override
	public void onFirstActivate() {
	}

	@Override
	public void onActivate() {
		// Deferred so the chart reflow runs after the current event has finished.
		Scheduler.get().scheduleDeferred(new Command() {
			@Override
			public void execute() {
				view.reflow();
			}
		});
		opposite = false;
		initSearchParameters();
		// Blood pressure is shown only on the column chart; every other type uses the line chart,
		// with the unused chart hidden by style class.
		if(getDetailsChartDataType() == FitnessDataType.BLOODPRESSURE){
			view.getLineChart().addStyleName("hidden");
			view.getColumnChart().removeStyleName("hidden");
			usedChart = view.getColumnChart(); 
		} else {
			view.getLineChart().removeStyleName("hidden");
			view.getColumnChart().addStyleName("hidden");
			usedChart = view.getLineChart();
		}
		// Deferred like the reflow. The pickers are filled before updateChartData because that
		// method reads its range from them, not from fromDate and toDate.
		Scheduler.get().scheduleDeferred(new Command() {
			@SuppressWarnings("deprecation")
			@Override
			public void execute() {
				// Both date pickers are capped at the current moment.
				view.getFromDatePicker().setDateMax(new Date());
				view.getToDatePicker().setDateMax(new Date());
				view.getFromDatePicker().setValue(fromDate);
				view.getToDatePicker().setValue(toDate);
				view.getFromTimePicker().setValue(fromDate);
				view.getToTimePicker().setValue(toDate);
				usedChart.removeAllSeries();
				// Activation always draws a single type on axis 0 of usedChart.
				updateChartData(0);
				initAxis(usedChart.getYAxis(0).getNativeAxis(), Util.fitnessReadableNames.get(detailChartDataType), Util.fitnessUnit.get(detailChartDataType), Util.fitnessColor.get(detailChartDataType), opposite);
				// Only heart rate gets the coloured plot bands.
				if (detailChartDataType == FitnessDataType.HEARTRATE) {
					initPlotBands(usedChart.getYAxis(0).getNativeAxis());
				}
			}
		});
	}

	@Override
	public void onPassivate() {
		// Clears the active chart, then resets line chart axes 1 and 2, which only the filter
		// handler uses; axes with no native object are skipped.
		usedChart.removeAllSeries();
		if (usedChart.getYAxis().getNativeAxis() != null) {
			removePlotBands(usedChart.getYAxis().getNativeAxis());
		}
		for (int i = 1; i < 3; i++) {
			if (view.getLineChart().getYAxis(i).getNativeAxis() != null) {
				resetAxis(view.getLineChart().getYAxis(i).getNativeAxis());
				removePlotBands(view.getLineChart().getYAxis(i).getNativeAxis());
			}
		}
	}
	
	protected void init() {
		eventBus.addHandler(SideNavPushPullEvent.TYPE,
				new SideNavPushPullEventHandler() {
					@Override
					public void onResponseReceived(SideNavPushPullEvent sideNavPushEvent) {
						// when opening or closing the side navigation content may reflow, refresh charts.
						view.reflow();
					}
				});

		// On click: reflow later, validate the selection and dates, set chart visibility, then
		// redraw every selected type in a deferred command.
		view
			.setFilterButtonClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// reflow the charts after the filter has been applied
				Scheduler.get().scheduleDeferred(new Command() {
					@Override
					public void execute() {
						view.reflow();
					}
				});
				
				// Checks run in order: no type selected, more than three selected, then checkDate,
				// which shows its own toast on failure. The first failure stops the redraw.
				if(view.getFitnessTypeCombo().getSelectedValues().isEmpty()){	
					MaterialToast.fireToast("Please select at least one Fitness Type.");
				} else if (view.getFitnessTypeCombo().getSelectedValues().size() > 3){
					MaterialToast.fireToast("Please select at most three Fitness Types.");
				} else if (!checkDate()) {
					return;
				} else {
					// Blood pressure alone shows only the column chart; blood pressure with other
					// types shows both charts; without blood pressure only the line chart is
					// shown.
					if (view.getFitnessTypeCombo().getSelectedValues().contains(FitnessDataType.BLOODPRESSURE) 
							&& view.getFitnessTypeCombo().getSelectedValues().size() == 1) {
						view.getLineChart().addStyleName("hidden");
						view.getColumnChart().removeStyleName("hidden");
					} else if (view.getFitnessTypeCombo().getSelectedValues().contains(FitnessDataType.BLOODPRESSURE) 
							&& view.getFitnessTypeCombo().getSelectedValues().size() > 1){
						view.getLineChart().removeStyleName("hidden");
						view.getColumnChart().removeStyleName("hidden");
					} else {
						view.getLineChart().removeStyleName("hidden");
						view.getColumnChart().addStyleName("hidden");
					}
					opposite = false;
					// Set to the line chart even when only blood pressure is selected, because
					// blood pressure is drawn on the column chart explicitly below.
					usedChart = view.getLineChart();
					view.getLineChart().showLoading(Util.loadingImage);
					view.getColumnChart().showLoading(Util.loadingImage);
					Scheduler.get().scheduleDeferred(new Command() {
						@Override
						public void execute() {
							// All three line chart axes are reset and cleared of bands before any
							// type is drawn, so axes from an earlier filter don't stay visible.
							view.getLineChart().removeAllSeries();
							view.getColumnChart().removeAllSeries();
							for(int i=0; i<3; i++){
								resetAxis(usedChart.getYAxis(i).getNativeAxis());
								removePlotBands(usedChart.getYAxis(i).getNativeAxis());
							} 
							// Index i picks both the line chart axis and the axis passed to
							// updateChartData. Example: heart rate, blood pressure, distance gives
							// heart rate on line axis 0 (default side, opposite becomes true),
							// blood pressure on column axis 0 (opposite unchanged), distance on
							// line axis 2 on the opposite side; line axis 1 stays reset.
							for(int i = 0; (i < view.getFitnessTypeCombo().getSelectedValues().size()) && (i < 3); i++){
								detailChartDataType = view.getFitnessTypeCombo().getSelectedValues().get(i);
								if(detailChartDataType == FitnessDataType.BLOODPRESSURE){
									initAxis(view.getColumnChart().getYAxis(0).getNativeAxis(), Util.fitnessReadableNames.get(detailChartDataType), Util.fitnessUnit.get(detailChartDataType), Util.fitnessColor.get(detailChartDataType), false);
								} else {
									initAxis(usedChart.getYAxis(i).getNativeAxis(), Util.fitnessReadableNames.get(detailChartDataType), Util.fitnessUnit.get(detailChartDataType), Util.fitnessColor.get(detailChartDataType), opposite);
									opposite = !opposite;
								}
								updateChartData(i);
								if (detailChartDataType == FitnessDataType.HEARTRATE) {
									initPlotBands(usedChart.getYAxis(i).getNativeAxis());
								}
							}
						}
					});
				}	
				
				
			}
		});
	}

    /**
     * Adds five filled bands with zIndex 1 to the axis, covering 60 to 220 in axis units, with
     * 0.01 gaps between neighbouring ranges such as 64.99 and 65.
     */
    private native void initPlotBands(JavaScriptObject axis)/*-{
		axis.addPlotBand({
			color : 'rgb(67,174,184)',
			from : 60,
			to : 64.99,
			zIndex: 1
		});
		axis.addPlotBand({
			color : 'rgb(188,181,92)',
			from : 65,
			to : 114.99,
			zIndex: 1
		});
		axis.addPlotBand({
			color : 'rgb(255, 181, 51)',
			from : 115,
			to : 139.99,
			zIndex: 1
		});
		axis.addPlotBand({
			color : 'rgb(255, 129, 5)',
			from : 140,
			to : 159.99,
			zIndex: 1
		});
		axis.addPlotBand({
			color : 'rgb(255, 19, 19)',
			from : 160,
			to : 220,
			zIndex: 1
		});
    }-*/;

    /**
     * Used on every axis reset, whether or not initPlotBands was ever applied to it.
     */
    private native void removePlotBands(JavaScriptObject axis)/*-{
		axis.removePlotBand();
    }-*/;

    /**
     * Only the date pickers are set here; the time pickers get their values in onActivate's
     * deferred command.
     */
    private void initSearchParameters() {
		view.getFromDatePicker().setValue(fromDate);
		view.getToDatePicker().setValue(toDate);
		// Selects the current detail type in the combo so the filter starts from the type being
		// shown (none while no type is chosen).
		view.getFitnessTypeCombo().setSingleValue(detailChartDataType, false);
	}

    /**
     * Clears the min/max and soft limits, sets title, side and label colour, and appends the unit
     * to each label, e.g. value 72 with unit "kg" shows "72kg".
     */
    private native void initAxis(JavaScriptObject axis, String readableName, String unit, String color, boolean opposite)/*-{
		axis.min=null;
		axis.max=null;
		axis.softMin=null;
		axis.softMax=null;
		axis.title.text=readableName;
		axis.opposite=opposite;
		axis.ceiling=undefined;
		axis.floor=undefined;
		axis.minorGridLineWidth=0;
		axis.units=[[ unit, [ 1, 5, 10 ] ],[ unit, [ 1, 5, 10 ] ]];
		axis.labels.formatter=function(){return this.value+unit};
		axis.labels.style.color=color;
		axis.labels.enabled=true;
    }-*/;

    /**
     * Undoes initAxis: limits cleared, default side, labels hidden and black, minor grid width 2.
     */
    private native void resetAxis(JavaScriptObject axis)/*-{

		axis.min=null;
		axis.max=null;
		axis.softMin=null;
		axis.softMax=null;
		axis.opposite=false;
		axis.ceiling=null;
		axis.floor=null;
		axis.minorGridLineWidth=2;
		axis.units=[ [ '' ], [ undefined, [ 1, 5, 10 ] ] ];
		axis.labels.formatter=null;
		axis.labels.style.color="rgb(0,0,0)";
		axis.labels.enabled=false;

    }-*/;
    
    /**
     * Returns false with a toast naming the first empty field, checked in the order from date, to
     * date, from time, to time.
     */
    private boolean checkDate () {
		Date fromDate = view.getFromDatePicker().getValue();
		Date toDate = view.getToDatePicker().getValue();
		if(fromDate==null){
			MaterialToast.fireToast("Field 'From Date' cannot be empty!");
			return false;
		}
		if(toDate==null){
			MaterialToast.fireToast("Field 'To Date' cannot be empty!");
			return false;
		}
		if(view.getFromTimePicker().getValue()==null){
			MaterialToast.fireToast("Field 'From Time' cannot be empty!");
			return false;
		}
		if(view.getToTimePicker().getValue()==null){
			MaterialToast.fireToast("Field 'To Time' cannot be empty!");
			return false;
		}

		// Hours and minutes come from the time pickers and are written onto the Date objects the
		// date pickers returned; seconds are left unchanged.
		fromDate.setHours(view.getFromTimePicker().getValue().getHours());
		fromDate.setMinutes(view.getFromTimePicker().getValue().getMinutes());

		toDate.setHours(view.getToTimePicker().getValue().getHours());
		toDate.setMinutes(view.getToTimePicker().getValue().getMinutes());
		// before is strict, so equal from and to values pass, e.g. both on the same day at 10:30.
		if (toDate.before(fromDate)) {
			MaterialToast.fireToast("'From' date cannot be after 'To' date");
			return false;
		}
		return true;
	}

	/**
	 * Requests the data of the current detail chart type and draws it on the given y axis.
	 * 
	 * @param axis
	 */
	private void updateChartData(int axis) { 
		// the patient selected now: the dashboard sets Util.userID on each patient change
		String user = Util.userID;
		// Needs non-null values in all four pickers, since each is dereferenced without a check.
		// Callers either validate with checkDate first or fill the pickers just before.
		Date fromDate = view.getFromDatePicker().getValue();
		Date toDate = view.getToDatePicker().getValue();

		fromDate.setHours(view.getFromTimePicker().getValue().getHours());
		fromDate.setMinutes(view.getFromTimePicker().getValue().getMinutes());

		toDate.setHours(view.getToTimePicker().getValue().getHours());
		toDate.setMinutes(view.getToTimePicker().getValue().getMinutes());

		// The lower bound uses gt and the upper le, so a reading exactly at the from instant is
		// excluded and one at the to instant included.
		String dateFrom = "&date=gt" + Util.formatDate(fromDate);
		String dateTo = "&date=le" + Util.formatDate(toDate);
		String url = "";
		FitnessDataRq rq = new FitnessDataRq();
		// detailChartDataType must be non-null; switching on a null enum throws
		// NullPointerException.
		switch (detailChartDataType) {
			case HEARTRATE:
				// Heart rate sends three requests with the same code, range, callback and request
				// object, differing only in the aggregation suffix (avg, min, max) and the
				// datatype.
				HearRateDetailsChartCallback hearRateCallback = new HearRateDetailsChartCallback(usedChart, axis);
				rq = new FitnessDataRq();
				String code = Util.fitnessCodes.get(FitnessDataType.HEARTRATE);
				String aggregation = "value-count-" + selectedAggregation + "-avg";
				url = baseURL + "?patient=" + user + "&code=" + code +"&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.HEARTRATE_AVG);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);
	
				aggregation = "value-count-" + selectedAggregation + "-min";
				url = baseURL + "?patient=" + user + "&code=" + code +"&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.HEARTRATE_MIN);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);
	
				aggregation = "value-count-" + selectedAggregation + "-max";
				url = baseURL + "?patient=" + user + "&code=" + code +"&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.HEARTRATE_MAX);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, hearRateCallback);
				break;
			case DISTANCE:
				// Distance, energy burned and step count are summed per aggregation period; the
				// remaining types below are averaged.
				aggregation = "value-count-" + selectedAggregation + "-sum";
				code = Util.fitnessCodes.get(FitnessDataType.DISTANCE);
				ChartCallback chartCallback = new ChartCallback(usedChart, FitnessDataType.DISTANCE,FitnessConstants.INSTANCE.distanceSeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.DISTANCE);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case ENERGY_BURNED:
				aggregation = "value-count-" + selectedAggregation + "-sum";
				code = Util.fitnessCodes.get(FitnessDataType.ENERGY_BURNED);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.ENERGY_BURNED, FitnessConstants.INSTANCE.energySeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.ENERGY_BURNED);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case STEPCOUNT:
				aggregation = "value-count-" + selectedAggregation + "-sum";
				code = Util.fitnessCodes.get(FitnessDataType.STEPCOUNT);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.STEPCOUNT, FitnessConstants.INSTANCE.stepcountSeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.STEPCOUNT);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case BODYFATPERCENTAGE:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.BODYFATPERCENTAGE);
				// Body fat is the only type whose ChartCallback receives true as its boolean
				// argument.
				chartCallback = new ChartCallback(usedChart, FitnessDataType.BODYFATPERCENTAGE, FitnessConstants.INSTANCE.bodyfatSeries(), true, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.BODYFATPERCENTAGE);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case BODYMASS:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.BODYMASS);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.BODYMASS, FitnessConstants.INSTANCE.bodymassSeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.BODYMASS);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case RESPIRATORYRATE:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.RESPIRATORYRATE);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.RESPIRATORYRATE, FitnessConstants.INSTANCE.respiratoryrateSeriesAvg(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.RESPIRATORYRATE);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case BODYMASSINDEX:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.BODYMASSINDEX);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.BODYMASSINDEX, FitnessConstants.INSTANCE.bodymassindexSeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.BODYMASSINDEX);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			case TEMPERATURE:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.TEMPERATURE);
				chartCallback = new ChartCallback(usedChart, FitnessDataType.TEMPERATURE, FitnessConstants.INSTANCE.temperatureSeries(), false, axis);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.TEMPERATURE);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, chartCallback);
				break;
			// Blood pressure queries with the systolic code and always draws on the column chart,
			// ignoring the axis argument. Its callback also gets the aggregation and the date
			// string.
			case BLOODPRESSURE:
				aggregation = "value-count-" + selectedAggregation + "-avg";
				code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_SYSTOLIC);
				BloodPressureSystolicDetailsCallback bloodPressureSystolicDetailsCallback = new BloodPressureSystolicDetailsCallback(view.getColumnChart(), aggregation, dateFrom+dateTo);
				rq = new FitnessDataRq();
				url = baseURL + "?patient=" + user + "&code=" + code + "&aggregation=" + aggregation + dateFrom + dateTo;
				// Logs the request URL through GWT.log.
				GWT.log(url);
				rq.setRequestURL(url);
				rq.setDatatype(FitnessDataType.BLOODPRESSURE);
				EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, bloodPressureSystolicDetailsCallback);
				break;
			// Any other type sends no request and leaves the chart unchanged.
			default:
				break;
		}
	}

	/**
	 * Must be called before onActivate, which switches on this value.
	 */
	@Override
	public void setDetailsChartDataType(FitnessDataType detailChartDataType) {
		this.detailChartDataType = detailChartDataType;
	}

	@Override
	public FitnessDataType getDetailsChartDataType() {
		return detailChartDataType;
	}

	@Override
	public String getAggregation() {
		return selectedAggregation;
	}

	/**
	 * Read only when URLs are built, so a new value takes effect at the next activation or filter.
	 */
	@Override
	public void setAggregation(String aggregation) {
		this.selectedAggregation = aggregation;
	}
	
	/**
	 * Stores the reference as given; it is applied to the pickers at the next onActivate.
	 */
	@Override
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	@Override
	public void setToDate(Date toDate) {
		this.toDate = toDate;		
	}
	
}
