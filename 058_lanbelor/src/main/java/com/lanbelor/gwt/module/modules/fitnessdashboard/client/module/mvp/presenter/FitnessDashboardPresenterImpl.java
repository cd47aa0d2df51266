/*
 * Drives the fitness dashboard tab. It tracks the selected patient, resolves that patient's ID in
 * the configured domain into the static Util.userID, and on activation sends asynchronous
 * fitness-data requests whose callbacks fill the view's tiles. A patient can arrive through
 * event-bus handlers registered in bind, through replies to the request events the constructor
 * fires, or from a userid URL parameter. Each of these goes through setPatient into
 * patientChanged, which clears the charts and marks the data stale. allowActivation gates the tab
 * on a patient and a user ID, and onActivate then queries the overview tiles and every chart tile.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEventHandler;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.util.FitnessAggregation;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewHighAvgLowTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewTotalTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview.OverviewBloodPressureSystolicCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview.OverviewCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.overview.OverviewHighAvgLowCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.ActiveEnergyBurnedTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.BMITimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.BloodPressureTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.BodyFatTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.BodyMassTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.DistanceTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.HeartRateTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.RespiratoryRateTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.StepCountTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler.TemperatureTimeRangeChangeHandler;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;
import java.util.List;

public class FitnessDashboardPresenterImpl extends PresenterBase<FitnessDashboardPresenter, FitnessDashboardView> implements FitnessDashboardPresenter
{
	/**
	 * Same object passed to the base class, held here under its concrete view type for the
	 * dashboard-specific getters.
	 */
	protected FitnessDashboardView view = null;
	/**
	 * Null means no patient is selected, and allowActivation then refuses activation.
	 */
	protected EhrPatientClientDto patientCurrent = null;
	/**
	 * Starts true so the first activation with a patient loads data; patientChanged sets it true
	 * again on every change.
	 */
	protected boolean patientHasChanged = true;
		
	
	public FitnessDashboardPresenterImpl(
		EventBus eventBus,
		FitnessDashboardModule module,
		SpiritGwtApplicationModuleConfig moduleClientConfig,
		FitnessDashboardView view) throws Exception
	{
		super(eventBus, module, moduleClientConfig, view);
		this.view = view;
		
		// bind registers the provide handlers before the request events below are fired, so
		// replies addressed to this presenter are caught. init attaches the chart handlers that
		// queryCharts later calls.
		bind();
		init();
				
		
		clientFactory.getLogger().debug("FitnessDashboardPresenterImpl-Domain: " + module.getModuleClientConfig().getDomain());
				
		//request language and patient to be displayed
		eventBus.fireEvent(new LanguageRequestEvent(this));
		// The URL parameter is read after this request. If a reply sets a patient synchronously, a
		// userid in the URL replaces it whenever the two patients are not equal.
		eventBus.fireEvent(new PatientRequestEvent(this));
		
		//set patient from URL parameter
		setPatientFromUrlParameter();
	}
	
	@Override
	public FitnessDashboardView getView()
	{
		return view;
	}	
	
	@Override
	public void bind() throws Exception
	{			
		// Gives the view a back-reference so it can reach this presenter.
		view.setPresenter(this);
				
		//language provide event
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				// Only LanguageProvideEvents fired with this presenter as source reach this
				// handler, matching the LanguageRequestEvent(this) sent by the constructor.
				onLanguageChange(event);
			}
		});
		
		//patient provide event
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
			@Override
			public void onPatientProvide(PatientProvideEvent event) {
				// Scoped to this presenter as source, so it handles the reply to the
				// PatientRequestEvent fired in the constructor.
				setPatient(event.getPatient());
			}
		});
		
		//patient selection and reset events
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
			@Override
			public void onPatientSelection(PatientSelectionEvent event) {
				// Selection and reset use addHandler with no source, so they react to every such
				// event on the bus, not only to replies addressed to this presenter.
				setPatient(event.getPatient());
			}
		});
		eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
			@Override
			public void onPatientSelectionReset(PatientSelectionResetEvent event) {
				// A reset passes null, which setPatient always forwards, clearing both the patient
				// and Util.userID.
				setPatient(null);
			}
		});
		
		eventBus.addHandler(SideNavPushPullEvent.TYPE, new SideNavPushPullEventHandler() {
			@Override
			public void onResponseReceived(SideNavPushPullEvent sideNavPushEvent)
			{
				// Reflows on every side-navigation event, whether or not this tab is active.
				view.reflow();
			}
		});		
				
	}

	@Override
	public void onFirstActivate() {
		view.reflow();
	}
	
	@Override
	public void allowActivation(AsyncCallback<Boolean> callback) {
		
		//do not allow to activate tab if no patient is selected or if patient has no pid for current domain
		if(patientCurrent == null) {
			// Each branch answers the callback exactly once, with false or true.
			view.notifyNoPatientSelected();
			callback.onSuccess(false);
		}
		else if(Util.userID == null || Util.userID.isEmpty()) {
			// A patient with no ID in the configured domain leaves Util.userID null after
			// patientChanged, so it lands here.
			view.notifyPatientHasNoId();
			callback.onSuccess(false);
		}
		else {
			// Both a patient and a non-empty user ID are present, so the tab may open and
			// onActivate queries with that ID.
			callback.onSuccess(true);
		}

	}
	
	@Override
	public void onActivate()
	{
		// The reflow is deferred so it runs after the current browser event completes, rather than
		// inside the activation call.
		Scheduler.get().scheduleDeferred(new Command() {
    		@Override
    		public void execute() {
    			view.reflow();
    		}
    	});
		
		// Data is queried only when a patient exists and patientHasChanged is set; the reflow
		// above runs in either case.
		if(patientCurrent != null) {
			if(patientHasChanged) {
				queryFitnessData();
			}
		}
	}

	@Override
	public void onPassivate() {
		//nothing to do here
	}

	@Override
	public FitnessDashboardModule getModule()
	{
		// Narrows the base module to the type the constructor accepted.
		return (FitnessDashboardModule)super.getModule();
	}
	
	protected void init()
	{
		// Each of the ten chart tiles gets its own handler built on the view. queryCharts later
		// invokes these handlers through the tile getters, so init must run before any query.
		HeartRateTimeRangeChangeHandler heartRateTimeRangeChangeHandler = new HeartRateTimeRangeChangeHandler(view);
		this.view.getHeartRateChartTile().setTimeRangeChangeHandler(heartRateTimeRangeChangeHandler);
		DistanceTimeRangeChangeHandler distanceTimeRangeChangeHandler = new DistanceTimeRangeChangeHandler(view);
		this.view.getDistanceChartTile().setTimeRangeChangeHandler(distanceTimeRangeChangeHandler);
		StepCountTimeRangeChangeHandler stepCountTimeRangeChangeHandler = new StepCountTimeRangeChangeHandler(view);
		this.view.getStepCountChartTile().setTimeRangeChangeHandler(stepCountTimeRangeChangeHandler);
		ActiveEnergyBurnedTimeRangeChangeHandler activeEnergyBurnedTimeRangeChangeHandler = new ActiveEnergyBurnedTimeRangeChangeHandler(view);
		this.view.getEnergyBurnedChartTile().setTimeRangeChangeHandler(activeEnergyBurnedTimeRangeChangeHandler);
		BodyFatTimeRangeChangeHandler bodyFatTimeRangeChangeHandler = new BodyFatTimeRangeChangeHandler(view);
		this.view.getBodyFatChartTile().setTimeRangeChangeHandler(bodyFatTimeRangeChangeHandler);
		BodyMassTimeRangeChangeHandler bodyMassTimeRangeChangeHandler = new BodyMassTimeRangeChangeHandler(view);
		this.view.getBodyMassChartTile().setTimeRangeChangeHandler(bodyMassTimeRangeChangeHandler);
		BMITimeRangeChangeHandler bmiTimeRangeChangeHandler = new BMITimeRangeChangeHandler(view);
		this.view.getBMIChartTile().setTimeRangeChangeHandler(bmiTimeRangeChangeHandler);
		TemperatureTimeRangeChangeHandler temperatureTimeRangeChangeHandler = new TemperatureTimeRangeChangeHandler(view);
		this.view.getTemperatureChartTile().setTimeRangeChangeHandler(temperatureTimeRangeChangeHandler);
		RespiratoryRateTimeRangeChangeHandler respiratoryRateTimeRangeChangeHandler = new RespiratoryRateTimeRangeChangeHandler(view);
		this.view.getRespiratoryRateChartTile().setTimeRangeChangeHandler(respiratoryRateTimeRangeChangeHandler);
		BloodPressureTimeRangeChangeHandler bloodPressureTimeRangeChangeHandler = new BloodPressureTimeRangeChangeHandler(view);
		this.view.getBloodPressureChartTile().setTimeRangeChangeHandler(bloodPressureTimeRangeChangeHandler);
	}
	
	protected void setPatient(EhrPatientClientDto patient) {
		// Null always passes, even when no patient was selected. A non-null patient passes only if
		// it differs from patientCurrent by the DTO's equals, so reselecting the same patient
		// keeps the current ID and charts.
		if(patient == null || (patient != null && !patient.equals(patientCurrent))) {
			patientChanged(patient);
		}
	}
	
	protected void patientChanged(EhrPatientClientDto patient) {
		patientCurrent = patient;
		// Cleared first so that a null patient, or one without a PID in the configured domain,
		// keeps no ID left over from the previous patient.
		Util.userID = null;
		patientHasChanged = true;
		
		// Charts are emptied at once, and new data loads on the next onActivate because
		// patientHasChanged is now true.
		view.clearCharts();
		
		// Looks up the PID whose domain matches the configured domain's universal ID; a null
		// patient yields null here.
		EhrPIDClientDto pid = getPidOfDomain(patientCurrent, (getModule().getModuleClientConfig().getDomain()).domain());
		if (pid != null) {
			Util.userID = pid.getPatientID();
		}
	}

	
	@Override
	public void getOverviewFitnessData(String range) {
		Date currentdate = new Date();
		// Clearing the time of day makes every date filter start at midnight; by default the
		// filter is "after today's midnight".
		CalendarUtil.resetTime(currentdate);
		// date already carries the leading &date=gt, so the request builders append it directly to
		// the URL.
		String date = "&date=gt" + Util.formatDate(currentdate);
		String total_agg = "";
		String agg_prefix = "";
				
		// For example, with last_four_weeks the date moves back 28 days from today's midnight. The
		// high/avg/low tiles use aggregation value-count-week- plus a MIN, AVG or MAX suffix, and
		// the total tiles use value-count-month-sum.
		switch(range) {
			case "today":
				agg_prefix = "value-count-hour-";
				total_agg = "value-count-day-sum";
				break;
			case "last_seven_days":
				CalendarUtil.addDaysToDate(currentdate, -7);
				date = "&date=gt" + Util.formatDate(currentdate);
				agg_prefix = "value-count-day-";
				total_agg = "value-count-week-sum";
				break;
			case "last_four_weeks":
				CalendarUtil.addDaysToDate(currentdate, -28);
				date = "&date=gt" + Util.formatDate(currentdate);
				agg_prefix = "value-count-week-";
				total_agg = "value-count-month-sum";
				break;
			// Three and six months share the monthly prefix and the yearly total; they differ only
			// in how far back the date goes, 90 or 180 days.
			case "last_three_months":
				CalendarUtil.addDaysToDate(currentdate, -90);
				date = "&date=gt" + Util.formatDate(currentdate);
				agg_prefix = "value-count-month-";
				total_agg = "value-count-year-sum";
				break;
			case "last_six_months":
				CalendarUtil.addDaysToDate(currentdate, -180);
				date = "&date=gt" + Util.formatDate(currentdate);
				agg_prefix = "value-count-month-";
				total_agg = "value-count-year-sum";
				break;				
			case "this_year": 
				// Setting the day to 1 and the month to January gives January 1 of the current
				// year at midnight.
				currentdate.setDate(1);
				currentdate.setMonth(0);
				date = "&date=gt" + Util.formatDate(currentdate);
				agg_prefix = "value-count-year-";
				total_agg = "value-count-year-sum";
				break;
			// An unknown range leaves both aggregation strings empty and the filter at today's
			// midnight, and the requests are still sent.
			default:
				break;
		}
		
		// Seventeen requests go out in total: three for each of the four high/avg/low tiles, two
		// for blood pressure and one for each of the three total tiles. Body fat is the only call
		// with percent set, and the callbacks may complete in any order.
		getOverviewDataHighAvgLow(view.getBMIOverviewHighAvgLowTile(), FitnessDataType.BODYMASSINDEX, agg_prefix, FitnessConstants.INSTANCE.bodymassindexUnit(), date, false);
		getOverviewDataHighAvgLow(view.getBodyFatOverviewHighAvgLowTile(), FitnessDataType.BODYFATPERCENTAGE, agg_prefix, FitnessConstants.INSTANCE.bodyfatUnit(), date, true);
		getOverviewDataHighAvgLow(view.getBodyMassOverviewHighAvgLowTile(), FitnessDataType.BODYMASS, agg_prefix, FitnessConstants.INSTANCE.bodymassUnit(), date, false);
		getOverviewDataHighAvgLow(view.getTemperatureOverviewHighAvgLowTile(), FitnessDataType.TEMPERATURE, agg_prefix, FitnessConstants.INSTANCE.temperatureUnit(), date, false);
		
		getOverviewBloodPressure(agg_prefix, date);
				
		getOverviewDataTotal(view.getDistanceOverviewTotalTile(), FitnessDataType.DISTANCE, total_agg, date);
		getOverviewDataTotal(view.getActiveEnergyBurnedOverviewTotalTile(), FitnessDataType.ENERGY_BURNED, total_agg, date);
		getOverviewDataTotal(view.getStepOverviewTotalTile(), FitnessDataType.STEPCOUNT, total_agg, date);		
	}
	
	
	//Get Data for BMI, BF%, Body Mass and Temperature
	private void getOverviewDataHighAvgLow(OverviewHighAvgLowTile tile, FitnessDataType type, String agg_prefix, String unit, String date, boolean percent)
	{
		// One request per aggregation, each with a callback that holds its suffix, so each
		// response is tied to the MIN, AVG or MAX it was requested for.
		FitnessAggregation [] agg_suffix = { FitnessAggregation.MIN, FitnessAggregation.AVG, FitnessAggregation.MAX};
		
		for(int i=0; i<agg_suffix.length; i++) {
			String code = Util.fitnessCodes.get(type);
			// The URL has the form base?patient=id&code=code&aggregation=prefix+suffix followed by
			// the date filter. The suffix text comes from Util.fitnessAggregation.
			String url = Util.getBaseURL() + "?patient=" + encodedUserId() + "&code=" + code + "&aggregation=" + agg_prefix+Util.fitnessAggregation.get(agg_suffix[i]) + date;
			FitnessDataRq rq = new FitnessDataRq();
			rq.setRequestURL(url);	
			rq.setDatatype(type);		
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new OverviewHighAvgLowCallback(tile, agg_suffix[i], unit, percent, ""));
		}
	}
	
	//Get Data for Blood Pressure
	private void getOverviewBloodPressure(String agg_prefix, String date)
	{
		// Only the systolic code is queried, with MIN and MAX and no average.
		FitnessAggregation [] agg_suffix = { FitnessAggregation.MIN, FitnessAggregation.MAX};
		
		for(int i=0; i<agg_suffix.length; i++) {
			String code = Util.fitnessCodes.get(FitnessDataType.BLOODPRESSURE_SYSTOLIC);
			String url = Util.getBaseURL() + "?patient=" + encodedUserId() + "&code=" + code + "&aggregation=" + agg_prefix+Util.fitnessAggregation.get(agg_suffix[i]) + date;
			FitnessDataRq rq = new FitnessDataRq();
			rq.setRequestURL(url);
			rq.setDatatype(FitnessDataType.BLOODPRESSURE_SYSTOLIC);
			// Unlike the other callbacks, this one also receives the aggregation prefix and the
			// date filter along with the tile and the suffix.
			EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new OverviewBloodPressureSystolicCallback(view.getBloodPressureOverviewTile(), agg_prefix, agg_suffix[i], date));
		}
	}
		
	//Get Data for Distance, Energy Burned, and Step Count
	private void getOverviewDataTotal(OverviewTotalTile tile, FitnessDataType type, String aggregation, String date)
	{
		String code = Util.fitnessCodes.get(type);
		// Uses the range's total aggregation as it is, with no MIN/AVG/MAX suffix, so a single
		// request fills the tile.
		String url = Util.getBaseURL() + "?patient=" + encodedUserId() + "&code=" + code + "&aggregation=" + aggregation + date;
		FitnessDataRq rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(type);
		EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, new OverviewCallback(tile, type));
	}

	private static String encodedUserId()
	{
		// Encodes the ID for use in a query string, and returns null when no ID is set.
		return Util.userID == null ? null : URL.encodeQueryString(Util.userID);
	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * Returns the first PID that has a non-empty patient ID and whose domain's universal ID is
	 * non-empty and equal to domainId. It returns null for a null patient, a null or empty PID
	 * list, or no match.
	 */
	protected EhrPIDClientDto getPidOfDomain(EhrPatientClientDto patient, String domainId) {
		if(patient != null) {
			List<EhrPIDClientDto> pids = patient.getPid();					
			if(pids != null && !pids.isEmpty()) {
				GWT.log("PID-size: " + pids.size());
				for (EhrPIDClientDto currentPid : pids) {
					GWT.log("CurrentPid: " + currentPid.getPatientID());
					if(currentPid != null && currentPid.getPatientID() != null && !currentPid.getPatientID().isEmpty()) {
						EhrDomainClientDto currentDomain = currentPid.getDomain();
						if(currentDomain != null) {
							String currentDomainId = currentDomain.getAuthUniversalID();
							GWT.log("DomainId: " + currentDomainId);
							GWT.log("CompareTo: " + domainId);
							if(currentDomainId != null && ! currentDomainId.isEmpty() && currentDomainId.equals(domainId)) {
								GWT.log("FOUND");
								return currentPid;
							}
						} 
					} 
				}
			} 
		}
		return null;
	}
	
	
	protected void setPatientFromUrlParameter() {
		// Reads the userid query parameter of the page URL; if it is absent or empty, no patient
		// is set here.
		String userId = Window.Location.getParameter("userid");
		
		if(userId != null && !userId.isEmpty()) {
			// Builds a patient and adds one PID carrying that ID and the configured domain, so
			// getPidOfDomain in patientChanged finds it and Util.userID becomes the URL value.
			EhrPatientClientDto patientFromUrl = new EhrPatientClientDto();
			EhrPIDClientDto patientId = new EhrPIDClientDto();
			patientId.setPatientID(userId);
			
			Domain domainFromCfg = getModule().getModuleClientConfig().getDomain();
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(domainFromCfg.domain());
			domain.setAuthUniversalIDType(domainFromCfg.domainType());
			domain.setAuthNamespaceID(domainFromCfg.nameSpace());
			
			patientId.setDomain(domain);
			patientFromUrl.getPid().add(patientId);
			setPatient(patientFromUrl);
			GWT.log("userid=" + userId);
		} 
	}
	
	protected void queryFitnessData() {
		// The overview tiles cover the last three months, and the charts receive the range string
		// Month.
		queryOverviewTiles("last_three_months");
		queryCharts("Month");
	}
	
	protected void queryOverviewTiles(String timeRange) {
		getOverviewFitnessData("last_three_months");
	}
	
	protected void queryCharts(String timeRange) {
		// Calls the handler that init attached to each chart tile with the same range string,
		// reloading all ten charts.
		view.getHeartRateChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getDistanceChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getStepCountChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getEnergyBurnedChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getBodyFatChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getBodyMassChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getBMIChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getTemperatureChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getRespiratoryRateChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
		view.getBloodPressureChartTile().getTimeRangeChangeHandler().onTimeRangeChange(timeRange);
	}
	
}
