/*
 * Builds the fitness dashboard screen from a UiBinder template, with a row of overview tiles and
 * ten Highcharts quick-chart tiles, and exposes the charts and tiles to a presenter that fills
 * them with data. The constructor creates the charts and chart tiles before binding the template,
 * because the template takes those tiles as provided fields. It then adds the time-range items and
 * wires labels, handlers and dialogs. Event-bus handlers on several tiles count down a per-tile
 * callback counter and rewrite the tile text once it reaches zero. Clicks on overview tiles or
 * chart buttons fetch the details presenter asynchronously, give it a data type, date range and
 * aggregation, and then push a history token to switch screens.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.common.eventhandler.BMIEventHandler;
import com.lanbelor.gwt.module.common.eventhandler.BloodPressureEventHandler;
import com.lanbelor.gwt.module.common.eventhandler.BodyFatEventHandler;
import com.lanbelor.gwt.module.common.eventhandler.HeartRateEventHandler;
import com.lanbelor.gwt.module.common.eventhandler.RespiratoryRateEventHandler;
import com.lanbelor.gwt.module.common.eventhandler.TemperatureEventHandler;
import com.lanbelor.gwt.module.common.events.BMIEvent;
import com.lanbelor.gwt.module.common.events.BloodPressureEvent;
import com.lanbelor.gwt.module.common.events.BodyFatEvent;
import com.lanbelor.gwt.module.common.events.HeartRateEvent;
import com.lanbelor.gwt.module.common.events.RespiratoryRateEvent;
import com.lanbelor.gwt.module.common.events.TemperatureEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewBloodPressureTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewHighAvgLowTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.OverviewTotalTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.QuickChartTile;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.OverviewBloodPressureTileResources;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.OverviewTileResources;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.QuickchartTileResources;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenter;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.callback.chart.ChartCallback;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.resources.ResourcesFitnessDashboardView;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.MaterialDialog;
import gwt.material.design.client.ui.MaterialSwitch;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.Date;

import org.moxieapps.gwt.highcharts.client.Axis;
import org.moxieapps.gwt.highcharts.client.BaseChart;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.DateTimeLabelFormats;
import org.moxieapps.gwt.highcharts.client.Global;
import org.moxieapps.gwt.highcharts.client.Highcharts;
import org.moxieapps.gwt.highcharts.client.PlotBand;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.Style;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.XAxis;
import org.moxieapps.gwt.highcharts.client.events.AxisSetExtremesEvent;
import org.moxieapps.gwt.highcharts.client.events.AxisSetExtremesEventHandler;
import org.moxieapps.gwt.highcharts.client.labels.PlotBandLabel;
import org.moxieapps.gwt.highcharts.client.plotOptions.ColumnRangePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

/**
 * A Composite whose root widget comes from the template. The presenter is attached later through
 * setPresenter. The time-range handler and both click handlers dereference it, so it must be set
 * before the user can interact with the view.
 */
public class FitnessDashboardViewImpl extends Composite implements FitnessDashboardView {
	protected static final String TEXT_NOT_AVAILABLE = "n/a";
	/**
	 * Stored from the constructor and not read again in this class. Presenter code can reach the
	 * module through its own references.
	 */
	protected FitnessDashboardModule module = null;
	/**
	 * Null until setPresenter is called. onChangeListBox and the two details click handlers call
	 * through it without a null check.
	 */
	protected FitnessDashboardPresenter presenter = null;

	/**
	 * The binder type to instantiate this view.
	 */
	private static FitnessDashboardViewImplUiBinder uiBinder = GWT.create(FitnessDashboardViewImplUiBinder.class);

	interface FitnessDashboardViewImplUiBinder extends UiBinder<IsWidget, FitnessDashboardViewImpl> {
	}

	/**
	 * The resources
	 */
	@UiField(provided = true)
	protected ResourcesFitnessDashboardView resources = null;
	
	/**
	 * Null until onLanguageChange runs. Both notify methods read language properties from it, so a
	 * language event must arrive before either notification is shown.
	 */
	protected LanguageEvent language = null;

	/**
	 * The QuickChart tiles -- define here to be used in ui:b, init them later
	 */
	@UiField (provided=true)
	public QuickChartTile heartRateChartTile;
	/**
	 * Each provided chart tile must already hold a QuickChartTile when createAndBindUi runs.
	 * initQuickCharts creates them all, which is why the constructor calls it before binding.
	 */
	@UiField (provided=true)
	public QuickChartTile distanceChartTile;
	@UiField (provided=true)
	public QuickChartTile stepCountChartTile;
	@UiField (provided=true)
	public QuickChartTile energyBurnedChartTile;
	@UiField (provided=true)
	public QuickChartTile bodyFatChartTile;
	@UiField (provided=true)
	public QuickChartTile bodyMassChartTile;
	@UiField (provided=true)
	public QuickChartTile bmiChartTile;
	@UiField (provided=true)
	public QuickChartTile respiratoryRateChartTile;
	@UiField (provided=true)
	public QuickChartTile temperatureChartTile;
	@UiField (provided=true)
	public QuickChartTile bloodPressureChartTile;

	@UiField
	OverviewTotalTile activeEnergyBurnedOverviewTotalTile;
	@UiField
	OverviewTotalTile distanceOverviewTotalTile;
	@UiField
	OverviewTotalTile stepOverviewTotalTile;
	@UiField
	OverviewHighAvgLowTile bodyMassOverviewHighAvgLowTile;
	@UiField
	OverviewHighAvgLowTile bodyFatOverviewHighAvgLowTile;
	@UiField
	OverviewHighAvgLowTile bmiOverviewHighAvgLowTile;
	@UiField
	OverviewHighAvgLowTile temperatureOverviewHighAvgLowTile;
	@UiField
	OverviewBloodPressureTile bloodPressureOverviewTile;
	@UiField
	Div timerange;
	/**
	 * Its item texts are the English labels added in the constructor. onChangeListBox and the
	 * overview click handler compare against the same literal strings, so renaming a label means
	 * changing all three places.
	 */
	@UiField
	MaterialListBox timeRangeDD;
	/**
	 * The BMI explanation dialog. Clicks on either BMI tile image open it, and the
	 * modalCloseButton handler closes it.
	 */
	@UiField
	MaterialDialog infoModal;
	/**
	 * Opened by settingsButton and closed by saveSettingsModal. Closing it any other way leaves
	 * the visibility flags as they were.
	 */
	@UiField
	MaterialDialog settingsModal;
	@UiField
	MaterialLabel modalHeader;
	@UiField
	MaterialLabel settingsModalHeader;
	@UiField
	MaterialLabel settingsModalSubHeader1;
	@UiField
	MaterialLabel settingsModalSubHeader2;
	@UiField
	HTML modalContent;
	
	/**
	 * One column wraps each chart tile. updateChartVisibility shows or hides the whole column, not
	 * the tile itself.
	 */
	@UiField
	MaterialColumn heartRateChartColumn;
	@UiField
	MaterialColumn distanceChartColumn;
	@UiField
	MaterialColumn energyBurnedChartColumn;
	@UiField
	MaterialColumn stepCountChartColumn;
	@UiField
	MaterialColumn bodyMassChartColumn;
	@UiField
	MaterialColumn bodyFatChartColumn;
	@UiField
	MaterialColumn bmiChartColumn;
	@UiField
	MaterialColumn respiratoryRateChartColumn;
	@UiField
	MaterialColumn temperatureChartColumn;
	@UiField
	MaterialColumn bloodPressureChartColumn;

	/**
	 * Eight overview columns, with no heart-rate or respiratory-rate entry. These match the eight
	 * overview switches and flags.
	 */
	@UiField
	MaterialColumn distanceOverviewColumn;
	@UiField
	MaterialColumn energyBurnedOverviewColumn;
	@UiField
	MaterialColumn stepCountOverviewColumn;
	@UiField
	MaterialColumn bodyMassOverviewColumn;
	@UiField
	MaterialColumn bodyFatOverviewColumn;
	@UiField
	MaterialColumn bmiOverviewColumn;
	@UiField
	MaterialColumn temperatureOverviewColumn;
	@UiField
	MaterialColumn bloodPressureOverviewColumn;

	/**
	 * The switches are read only when Save is pressed. Changes made to them take effect through
	 * the flags below, not directly.
	 */
	@UiField
	MaterialSwitch heartRateChartSwitch;
	@UiField
	MaterialSwitch distanceChartSwitch;
	@UiField
	MaterialSwitch energyBurnedChartSwitch;
	@UiField
	MaterialSwitch stepCountChartSwitch;
	@UiField
	MaterialSwitch bodyMassChartSwitch;
	@UiField
	MaterialSwitch bodyFatChartSwitch;
	@UiField
	MaterialSwitch bmiChartSwitch;
	@UiField
	MaterialSwitch respiratoryRateChartSwitch;
	@UiField
	MaterialSwitch temperatureChartSwitch;
	@UiField
	MaterialSwitch bloodPressureChartSwitch;

	@UiField
	MaterialSwitch distanceOverviewSwitch;
	@UiField
	MaterialSwitch energyBurnedOverviewSwitch;
	@UiField
	MaterialSwitch stepCountOverviewSwitch;
	@UiField
	MaterialSwitch bodyMassOverviewSwitch;
	@UiField
	MaterialSwitch bodyFatOverviewSwitch;
	@UiField
	MaterialSwitch bmiOverviewSwitch;
	@UiField
	MaterialSwitch temperatureOverviewSwitch;
	@UiField
	MaterialSwitch bloodPressureOverviewSwitch;

	/**
	 * All flags start true, so every column shows until the first save. They change only in
	 * saveSettingsModal and reach the screen through updateChartVisibility.
	 */
	private boolean showHeartRateChart=true;
	private boolean showDistanceChart=true;
	private boolean showEnergyBurnedChart=true;
	private boolean showStepCountChart=true;
	private boolean showBodyMassChart=true;
	private boolean showBodyFatChart=true;
	private boolean showBodyMassIndexChart=true;
	private boolean showRespiratoryRateChart=true;
	private boolean showTemperatureChart=true;
	private boolean showBloodPressureChart=true;

	/**
	 * Overview flags follow the same rule as the chart flags: true at start, copied from switches
	 * on save, applied by updateChartVisibility.
	 */
	private boolean showDistanceOverviewTile=true;
	private boolean showEnergyBurnedOverviewTile=true;
	private boolean showStepCountOverviewTile=true;
	private boolean showBodyMassOverviewTile=true;
	private boolean showBodyFatOverviewTile=true;
	private boolean showBodyMassIndexOverviewTile=true;
	private boolean showTemperatureOverviewTile=true;
	private boolean showBloodPressureOverviewTile=true;

	/**
	 * Highcharts
	 */
	private Chart heartRateChart;
	/**
	 * Each chart is assigned from the return value of a setDefault…Params builder in
	 * initQuickCharts and handed to its QuickChartTile constructor. The getters return these
	 * fields, apart from the heart-rate getter, which asks its tile.
	 */
	private Chart distanceChart;
	private Chart energyBurnedChart;
	private Chart stepCountChart;
	private Chart bodyMassChart;
	private Chart bodyFatChart;
	private Chart bmiChart;
	private Chart respiratoryRateChart;
	private Chart temperatureChart;
	private Chart bloodPressureChart;

	/**
	 * Constructor. Get resources and module info.
	 */
	public FitnessDashboardViewImpl(FitnessDashboardModule module) {
		// Creates the view's resource bundle by deferred binding and delegates to the two-argument
		// constructor.
		this(module, GWT.<ResourcesFitnessDashboardView> create(ResourcesFitnessDashboardView.class));
	}

	/**
	 * Constructor. Get resources, module, widget and so on.
	 */
	public FitnessDashboardViewImpl(FitnessDashboardModule module, final ResourcesFitnessDashboardView resources) {
		// preferences
		Highcharts.setOptions(
				new Highcharts.Options()
						.setGlobal(
								new Global()
										.setUseUTC(false)));
		// The global Highcharts options set above turn UTC off, so date axes and tooltips show
		// browser-local times. They are set before any Chart is built in initQuickCharts, and they
		// apply page-wide, not only to this view.
		this.module = module;
		this.resources = resources;

		// parse gss
		this.resources.gss().ensureInjected();
		// The style sheets of the three tile bundles are injected before any tile is created.
		// Repeated ensureInjected calls on a CssResource do not inject the style twice.
		OverviewTileResources.INSTANCE.gss().ensureInjected();
		OverviewBloodPressureTileResources.INSTANCE.gss().ensureInjected();
		QuickchartTileResources.INSTANCE.gss().ensureInjected();

		// init
		initQuickCharts();

		// init UI Binder
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// the time ranges to choose from (a list box takes its items in code, not in the template)
		for (String timeRange : new String[] {"Today", "Last 7 Days", "Last 4 Weeks", "Last 3 Months", "Last 6 Months", "This Year"}) {
			// Items are added after binding, because timeRangeDD exists only once createAndBindUi
			// has run. They must also come before initTimeRangeDD, which selects one of them by
			// its text.
			timeRangeDD.addItem(timeRange);
		}

		// set options and handlers
		initQuickChartsHeader();
		// These init calls read bound fields and the chart tiles made earlier, so they depend on
		// the template already being bound. initTimeRangeDD also needs the items added just above.
		initTimeRangeDD();
		initOverviewTiles();
		initOverviewTilesClickHandlers();
		initChartButtonHandlers();
		initBMIModal();
		initSettingsModal();
	}

	@Override
	public void setPresenter(FitnessDashboardPresenter presenter) {
		// Must be called before the user changes the time range or clicks a tile, since those
		// handlers call methods on the presenter.
		this.presenter = presenter;
	}

	@Override
	public FitnessDashboardPresenter getPresenter() {
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		// The widget already exists after construction, so the callback is told success
		// synchronously, before this method returns.
		callback.onSuccess(true);
	}
	
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Keeps only the latest event. notifyNoPatientSelected and notifyPatientHasNoId look their
		// messages up in its language properties.
		language = languageEvent;
	}

	/**
	 * Get time range dd.
	 */
	private void initTimeRangeDD() {
		// The default range is "Last 3 Months", which onChangeListBox maps to the key
		// last_three_months. clearCharts restores this same default.
		timeRangeDD.setSelectedValue("Last 3 Months");
	}

	/**
	 * Settings modal
	 */
	private void initSettingsModal() {
		// The header and both sub-headers get fixed English text with matching colour, and the
		// main header uses a larger font size than the sub-headers.
		settingsModalHeader.setText("Dashboard Settings");
		settingsModalHeader.setFontSize("2.5em");
		settingsModalHeader.setTextColor(Color.TEAL_LIGHTEN_2);
		
		settingsModalSubHeader1.setText("Overview Tiles");
		settingsModalSubHeader1.setFontSize("1.5em");
		settingsModalSubHeader1.setTextColor(Color.TEAL_LIGHTEN_2);
		
		settingsModalSubHeader2.setText("Chart Tiles");
		settingsModalSubHeader2.setFontSize("1.5em");
		settingsModalSubHeader2.setTextColor(Color.TEAL_LIGHTEN_2);
	}
	/**
	 * BMI modal
	 */
	private void initBMIModal() {
		// Fills the BMI info dialog with a fixed header and fixed HTML content. No data from the
		// user or the server goes into this markup.
		modalHeader.setFontSize("2.5em");
		modalHeader.setTextColor(Color.TEAL_LIGHTEN_2);
		modalHeader.setText("Body Mass Index or BMI");
		// The content is an explanation followed by an HTML table of BMI categories with from/to
		// bounds. The lowest and highest rows span both bound columns with a single "<15.0" or
		// ">40" cell.
		modalContent.setHTML("The body mass index (BMI) or Quetelet index is a value derived from the mass (weight) and height of an individual. The BMI is defined as the body mass divided by the square of the body height, and is universally expressed in units of kg/m2, resulting from mass in kilograms and height in metres." +
				"</br></br>" +
				"<table style=\"border-collapse:collapse;border-spacing:0\">"+
				"<tr>"+
				  "<th style=\"font-family:Arial, sans-serif;font-size:14px;font-weight:bold;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center\">Category</th>"+
				  "<th style=\"font-family:Arial, sans-serif;font-size:14px;font-weight:bold;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal\" colspan=\"2\">BMI (kg/m2)</th>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\"></td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">from</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">to</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal\">Very severely underweight</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center\" colspan=\"2\">&lt;15.0</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Severely underweight</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">15</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">16</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Underweight</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">16</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">18.5</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Normal (healthy weight)</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">18.5</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">25</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal\">Overweight</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center\">25</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center\">30</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Obese Class I (Moderately obese)</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">30</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">35</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Obese Class II (Severely obese)</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">35</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\">40</td>"+
				"</tr>"+
				"<tr>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;vertical-align:top\">Obese Class III (Very severely obese)</td>"+
				  "<td style=\"font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;text-align:center;vertical-align:top\" colspan=\"2\">&gt;40</td>"+
				"</tr>"+
				"</table>");
		// A click on the overview tile's BMI image opens the info dialog. stopPropagation keeps
		// the click from bubbling up to enclosing widgets such as the tile itself.
		bmiOverviewHighAvgLowTile.getTileImage().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				infoModal.open();
				event.stopPropagation();
			}
		});
	}

	/**
	 * Initialize the chart tiles on the top.
	 */
	private void initOverviewTiles() {
		// set initial content
		activeEnergyBurnedOverviewTotalTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.ENERGY_BURNED));
		activeEnergyBurnedOverviewTotalTile.setTileSubHeader("active <b>kcals</b> burned");
		// The ImageResource is wrapped in a MaterialImage only to read the URL that the tile's
		// image setter needs.
		activeEnergyBurnedOverviewTotalTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.energyburnedIcon()).getUrl());

		stepOverviewTotalTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.STEPCOUNT));
		stepOverviewTotalTile.setTileSubHeader("<b>steps</b> taken");
		stepOverviewTotalTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.stepsIcon()).getUrl());

		distanceOverviewTotalTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.DISTANCE));
		distanceOverviewTotalTile.setTileSubHeader("<b>meters</b> travelled");
		distanceOverviewTotalTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.distanceIcon()).getUrl());

		bodyMassOverviewHighAvgLowTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.BODYMASS));
		bodyMassOverviewHighAvgLowTile.setTileSubHeader("n/A");
		bodyMassOverviewHighAvgLowTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.weightIcon()).getUrl());
		bodyMassOverviewHighAvgLowTile.setTileTextMin("n/A");
		bodyMassOverviewHighAvgLowTile.setTileTextAvg("n/A");
		bodyMassOverviewHighAvgLowTile.setTileTextMax("n/A");

		bodyFatOverviewHighAvgLowTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.BODYFATPERCENTAGE));
		bodyFatOverviewHighAvgLowTile.setTileSubHeader("n/A");
		bodyFatOverviewHighAvgLowTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bodyFatIcon()).getUrl());
		bodyFatOverviewHighAvgLowTile.setTileTextMin("n/A");
		bodyFatOverviewHighAvgLowTile.setTileTextAvg("n/A");
		bodyFatOverviewHighAvgLowTile.setTileTextMax("n/A");

		bmiOverviewHighAvgLowTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.BODYMASSINDEX));
		bmiOverviewHighAvgLowTile.setTileSubHeader("n/A");
		bmiOverviewHighAvgLowTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bmiIcon()).getUrl());
		bmiOverviewHighAvgLowTile.setTileTextMin("n/A");
		bmiOverviewHighAvgLowTile.setTileTextAvg("n/A");
		bmiOverviewHighAvgLowTile.setTileTextMax("n/A");

		temperatureOverviewHighAvgLowTile.setTileHeader("n/A" + FitnessConstants.INSTANCE.temperatureUnit(), Util.fitnessColor.get(FitnessDataType.TEMPERATURE));
		temperatureOverviewHighAvgLowTile.setTileSubHeader("n/A");
		temperatureOverviewHighAvgLowTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.temperatureIcon()).getUrl());
		temperatureOverviewHighAvgLowTile.setTileTextMin("n/A");
		temperatureOverviewHighAvgLowTile.setTileTextAvg("n/A");
		temperatureOverviewHighAvgLowTile.setTileTextMax("n/A");

		bloodPressureOverviewTile.setTileHeader("n/A", Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE));
		bloodPressureOverviewTile.setTileSubHeader("n/A");
		bloodPressureOverviewTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bloodpressureIcon()).getUrl());
		bloodPressureOverviewTile.setTileTextMin("n/A");
		bloodPressureOverviewTile.setTileTextMax("n/A");
		// Every BloodPressureEvent decrements the tile's counter. At zero the tile rebuilds its
		// text and the counter is set back to 2, so the next refresh redraws after two more
		// events. The counter's first value is held inside the tile.
		bloodPressureOverviewTile.addEventBusHandler(BloodPressureEvent.TYPE, new BloodPressureEventHandler() {
			@Override
			public void onResponseReceived(BloodPressureEvent bloodPressureEvent) {
				bloodPressureOverviewTile.decreaseCallbackCounter();
				if (bloodPressureOverviewTile.getCallbackCounter() == 0) {
					// set tile text
					bloodPressureOverviewTile.updateTileText();

					// last thing, reset counter!
					bloodPressureOverviewTile.setCallbackCounter(2);
				}
			}
		});
	}

	/**
	 * Set plot bands for heart rate chart
	 */
	private void initPlotBands() {
		// Shades five heart-rate zones from 97 to 193 on the y axis, with neighbouring bands
		// sharing an edge: 116 ends "Healthy" and starts "Fat Burning". It reads heartRateChart,
		// so it must run after that chart has been assigned.
		heartRateChart.getYAxis().setPlotBands(new PlotBand[] {
				heartRateChart.getYAxis().createPlotBand()
						.setColor("#ECF7FB").setFrom(97).setTo(116)
						.setLabel(new PlotBandLabel().setText("Healthy").setStyle(new Style().setColor("#606060"))),
				heartRateChart.getYAxis().createPlotBand()
						.setColor("#FFFFFF").setFrom(116).setTo(135)
						.setLabel(new PlotBandLabel().setText("Fat Burning").setStyle(new Style().setColor("#606060"))),
				heartRateChart.getYAxis().createPlotBand()
						.setColor("#ECF7FB").setFrom(135).setTo(154)
						.setLabel(new PlotBandLabel().setText("Aerobe").setStyle(new Style().setColor("#606060"))),
				heartRateChart.getYAxis().createPlotBand()
						.setColor("#FFFFFF").setFrom(154).setTo(174)
						.setLabel(new PlotBandLabel().setText("Anaerobe").setStyle(new Style().setColor("#606060"))),
				heartRateChart.getYAxis().createPlotBand()
						.setColor("#FFDFE1").setFrom(174).setTo(193)
						.setLabel(new PlotBandLabel().setText("Dangerous").setStyle(new Style().setColor("#606060")))
		});
	}

	/**
	 * Set options for charts
	 */
	private Chart setDefaultLineChartParams(Chart newChart, String unit) {
		// Always builds and returns a new spline chart; the chart passed in is not read. Callers
		// must therefore assign the return value, as initQuickCharts does. The chart has an empty
		// title and a 10 px right margin.
		newChart = new Chart().setType(Series.Type.SPLINE).setChartTitleText("").setMarginRight(10);
		// Panning is enabled, with Shift as the pan key, so a Shift-drag pans the chart while a
		// plain drag zooms along x.
		newChart.setOption("chart/panning", "true");
		newChart.setOption("chart/panKey", "shift");
		// Credits are configured with a text and a link but disabled, so no credits line is drawn.
		newChart.setCredits(new Credits().setText(FitnessConstants.INSTANCE.presentedBy())
				.setEnabled(false).setHref(FitnessConstants.INSTANCE.tianiURL()));
		// Zooming works on the x axis only. The x axis is date-time; the month label format
		// "%e.%b" yields labels such as "5.Mar", and year labels show the month abbreviation.
		newChart.setZoomType(BaseChart.ZoomType.X);
		newChart.getYAxis().setAxisTitleText(unit);
		((XAxis) newChart.getXAxis().setType(Axis.Type.DATE_TIME)).setDateTimeLabelFormats(new DateTimeLabelFormats()
				.setMonth("%e.%b").setYear("%b")
				);
		return newChart;
	}
	private Chart setDefaultColumnChartParams(Chart newChart, String unit) {
		// Builds a fresh column-range chart for paired high/low values. The y-axis title is always
		// the blood-pressure unit, whatever the unit argument holds.
		newChart = new Chart().setType(Series.Type.COLUMN_RANGE).setChartTitleText("").setMarginRight(10);
		newChart.setCredits(new Credits().setText(FitnessConstants.INSTANCE.presentedBy())
				.setEnabled(false).setHref(FitnessConstants.INSTANCE.tianiURL()));
		newChart.setZoomType(BaseChart.ZoomType.X);
		newChart.getYAxis().setAxisTitleText(FitnessConstants.INSTANCE.bloodPressureUnit());
		// Range bars are 5 px wide, and any scatter series added to this chart draws markers with
		// radius 5.
		newChart.setColumnRangePlotOptions(new ColumnRangePlotOptions().setPointWidth(5));
		newChart.setScatterPlotOptions(new ScatterPlotOptions().setMarker(new Marker().setRadius(5)));
		((XAxis) newChart.getXAxis().setType(Axis.Type.DATE_TIME)).setDateTimeLabelFormats(new DateTimeLabelFormats()
				.setMonth("%e. %b").setYear("%b")
				);
		return newChart;
	}

	/**
	 * Initialize all the charts as quick charts. Heart rate has plot bands.
	 */
	private void initQuickCharts() {
		// heart rate
		heartRateChart = setDefaultLineChartParams(heartRateChart, FitnessConstants.INSTANCE.heartrateUnit());
		// initPlotBands works on heartRateChart, so it must follow the assignment just above.
		initPlotBands();
		// A shared tooltip with crosshairs lists every series at the hovered x position in one
		// box.
		heartRateChart.setToolTip(new ToolTip().setShared(true).setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						String unit = FitnessConstants.INSTANCE.heartrateUnit();
						String tooltip="";
						// Each point adds two line breaks, a dot in its series colour, the series
						// name and the value in "0.#" format plus the unit. For one series A at
						// 72.46 the result is "<b>time</b><br/></b><br/>● A: 72.5" followed by the
						// heart-rate unit. The first "</b>" closes the bold opened around the
						// time.
						for (int i = 0; i < toolTipData.getPointsLength(); i++) {
							// The colour is read from the series' native JavaScript object through
							// the JSNI helper getSeriesColor.
							tooltip = tooltip+"</b><br/>"+"</b><br/>"+"<span style=\"color:" + getSeriesColor(heartRateChart.getSeries(toolTipData.getSeriesId(i)).getNativeSeries()) +
									"\">\u25CF</span> " + toolTipData.getSeriesName(i)+ ": " + NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble(i)) + unit; 
						}
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								tooltip; 
					}  
				}));
		// The tile must exist before createAndBindUi, because the template takes it as a provided
		// field.
		heartRateChartTile = new QuickChartTile(heartRateChart);
		// Each HeartRateEvent decrements the counter. At zero, if the first series has points, the
		// x value of its last point is used as a timestamp and shown in brackets beside the
		// high/low text. The counter is then reset to 3, so the next redraw needs three events.
		// With no points the text stays as it was, but the counter is still reset.
		heartRateChartTile.addEventBusHandler(HeartRateEvent.TYPE, new HeartRateEventHandler() {
			@Override
			public void onResponseReceived(HeartRateEvent heartRateEvent) {
				heartRateChartTile.decreaseCallbackCounter();
				if (heartRateChartTile.getCallbackCounter() == 0) {
					// update tile text
					if (heartRateChart.getSeries()[0].getPoints().length > 0) {
						long time = heartRateChart.getSeries()[0].getPoints()[heartRateChart.getSeries()[0].getPoints().length-1].getX().longValue();
						heartRateChartTile.updateTileTextHighLow(
								Util.fitnessColor.get(FitnessDataType.HEARTRATE_MAX), "("+Util.formatTileDate(new Date(time))+")");
					}

					// last thing, reset counter!
					heartRateChartTile.setCallbackCounter(3);
				}
			}
		});

		// distance
		distanceChart = setDefaultLineChartParams(distanceChart, FitnessConstants.INSTANCE.distanceUnit());
		// This tooltip is not shared, so the formatter reads the single hovered point through the
		// index-free ToolTipData getters.
		distanceChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(distanceChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble()) + FitnessConstants.INSTANCE.distanceUnit();
					}
				}));
		// no zoom button
		distanceChart.setOption("chart/resetZoomButton/theme/display", "none");
		// add listener for extremesset event (zooming)
		distanceChart.getXAxis().setAxisSetExtremesEventHandler(new AxisSetExtremesEventHandler() {
			@Override
			public boolean onSetExtremes(AxisSetExtremesEvent event) {
				// Nothing is fetched when either bound is null. Every path still returns true.
				if (event.getMin() != null && event.getMax() != null) {
					String aggTime = "hour";
					Date minDate = new Date(event.getMin().longValue());
					Date maxDate = new Date(event.getMax().longValue());
					long diff = event.getMax().longValue() - event.getMin().longValue();
					// Integer division truncates, so a span of 59 minutes gives 0 hours and
					// returns before anything is removed or fetched.
					long diffHours = diff / (60 * 60 * 1000);
					if (diffHours < 1) {
						return true;
					}
					// The span in days picks the aggregation: 0 or 1 day gives minute, 2 to 6 days
					// gives hour, and 7 or more gives day. For example, zooming to a three-day
					// window gives 3, which selects hour.
					int timeDayDiff = CalendarUtil.getDaysBetween(minDate, maxDate);
					if (timeDayDiff > 1 && timeDayDiff < 7) {
						aggTime = "hour";
					} else if (timeDayDiff <= 1 ) {
						aggTime = "minute";
					} else {
						aggTime = "day";
					}
					GWT.log("Axis extremes changed: " + minDate + " - " + maxDate + " with aggregation: " + aggTime);
					// fetch new data and update chart
					distanceChart.removeAllSeries();
					distanceChart.showLoading(Util.loadingImage);
					ChartCallback zoomCallback = new ChartCallback(
							distanceChartTile, FitnessDataType.DISTANCE, FitnessConstants.INSTANCE.distanceSeries(), false);
					FitnessDataRq rq = new FitnessDataRq();
					// With aggTime "hour" this yields "value-count-hour-sum".
					String base_aggregation = "value-count-"+aggTime+"-";
					String aggregation = base_aggregation + "sum";
					String fromDate = "&date=gt"+Util.formatDate(new Date(event.getMin().longValue()));
					String toDate = "&date=lt"+Util.formatDate(new Date(event.getMax().longValue()));
					// The URL has the form base?patient=<id>&code=<distance
					// code>&aggregation=value-count-hour-sum&date=gt<min>&date=lt<max>. Both date
					// filters are strict, and both bounds come from the new axis extremes.
					String url = Util.getBaseURL() + "?patient=" + Util.userID +
							"&code=" + Util.fitnessCodes.get(FitnessDataType.DISTANCE) +
							"&aggregation=" + aggregation + fromDate + toDate;
					rq.setRequestURL(url);
					rq.setDatatype(FitnessDataType.DISTANCE);
					// The request is asynchronous, so this handler returns before the chart is
					// refilled.
					EhrRS_FitnessModule.Util.getInstance().getFitnessData(rq, zoomCallback);
				}
				return true;
			}
		});
		// The zoom handler above reads distanceChartTile only when a zoom happens, so the tile can
		// be created after that handler is registered.
		distanceChartTile = new QuickChartTile(distanceChart);

		// energy burned
		energyBurnedChart = setDefaultLineChartParams(energyBurnedChart, FitnessConstants.INSTANCE.energyUnit());
		// Same single-point tooltip pattern as distance, using the energy unit and "0.#"
		// formatting.
		energyBurnedChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(energyBurnedChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble())  + FitnessConstants.INSTANCE.energyUnit();
					}
				}));
		energyBurnedChartTile = new QuickChartTile(energyBurnedChart);

		// step count
		stepCountChart = setDefaultLineChartParams(stepCountChart, FitnessConstants.INSTANCE.stepcountUnit());
		stepCountChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						// The step tooltip uses the "#" pattern, so values are shown as whole
						// numbers; for example, 1234.6 becomes "1235".
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(stepCountChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								// TODO: make this language-dependent
								NumberFormat.getFormat("#").format(toolTipData.getYAsDouble()) + FitnessConstants.INSTANCE.stepcountUnit();
					}
				}));
		stepCountChartTile = new QuickChartTile(stepCountChart);

		// body fat percentage
		bodyFatChart = setDefaultLineChartParams(bodyFatChart, FitnessConstants.INSTANCE.bodyfatUnit());
		bodyFatChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(bodyFatChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble()) + FitnessConstants.INSTANCE.bodyfatUnit();
					}
				}));
		bodyFatChartTile = new QuickChartTile(bodyFatChart);
		// Body-fat events drive the same countdown. At zero the high/low text is redrawn in the
		// body-fat average colour, and the counter is reset to 3.
		bodyFatChartTile.addEventBusHandler(BodyFatEvent.TYPE, new BodyFatEventHandler() {
			@Override
			public void onResponseReceived(BodyFatEvent bodyFatEvent) {
				bodyFatChartTile.decreaseCallbackCounter();
				if (bodyFatChartTile.getCallbackCounter() == 0) {
					// update tile text
					bodyFatChartTile.updateTileTextHighLow(Util.fitnessColor.get(FitnessDataType.BODYFATPERCENTAGE_AVG));

					// last thing, reset counter!
					bodyFatChartTile.setCallbackCounter(3);
				}
			}
		});

		// body mass
		bodyMassChart = setDefaultLineChartParams(bodyMassChart, FitnessConstants.INSTANCE.bodymassUnit());
		bodyMassChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(bodyMassChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble()) + FitnessConstants.INSTANCE.bodymassUnit();
					}
				}));
		bodyMassChartTile = new QuickChartTile(bodyMassChart);
		bodyMassChartTile.addEventBusHandler(BodyFatEvent.TYPE, new BodyFatEventHandler() {
			@Override
			public void onResponseReceived(BodyFatEvent bodyFatEvent) {
				// Same countdown as the other chart tiles: decrement, redraw the high/low text in
				// the body-mass average colour at zero, then reset the counter to 3.
				bodyMassChartTile.decreaseCallbackCounter();
				if (bodyMassChartTile.getCallbackCounter() == 0) {
					// update tile text
					bodyMassChartTile.updateTileTextHighLow(Util.fitnessColor.get(FitnessDataType.BODYMASS_AVG));

					// last thing, reset counter!
					bodyMassChartTile.setCallbackCounter(3);
				}
			}
		});

		// body mass index
		bmiChart = setDefaultLineChartParams(bmiChart, FitnessConstants.INSTANCE.bodymassindexUnit());
		bmiChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						// Same single-point tooltip pattern, but no unit is appended after the
						// value.
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(bmiChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble()); // TODO no unit here?
					}
				}));
		bmiChartTile = new QuickChartTile(bmiChart);
		// BMI events decrement the counter. At zero the high/low text is redrawn in the BMI
		// average colour, and the counter is reset to 3.
		bmiChartTile.addEventBusHandler(BMIEvent.TYPE, new BMIEventHandler() {
			@Override
			public void onResponseReceived(BMIEvent bmiEvent) {
				bmiChartTile.decreaseCallbackCounter();
				if (bmiChartTile.getCallbackCounter() == 0) {
					// update tile text
					bmiChartTile.updateTileTextHighLow(Util.fitnessColor.get(FitnessDataType.BODYMASSINDEX_AVG));

					// last thing, reset counter!
					bmiChartTile.setCallbackCounter(3);
				}
			}
		});
		// The chart tile's BMI image opens the same info dialog as the overview BMI image and also
		// stops the click from bubbling to enclosing widgets.
		bmiChartTile.getTileImage().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				infoModal.open();
				event.stopPropagation();
			}
		});

		// respiratory rate
		respiratoryRateChart = setDefaultLineChartParams(respiratoryRateChart, FitnessConstants.INSTANCE.respiratoryrateUnit());
		respiratoryRateChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						// The unit is read once into a local variable and appended after the "0.#"
						// value.
						String unit = FitnessConstants.INSTANCE.respiratoryrateUnit();
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(respiratoryRateChart.getSeries(toolTipData.getSeriesId()).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble()) + unit;
					}
				}));
		respiratoryRateChartTile = new QuickChartTile(respiratoryRateChart);
		respiratoryRateChartTile.addEventBusHandler(RespiratoryRateEvent.TYPE, new RespiratoryRateEventHandler() {
			@Override
			public void onResponseReceived(RespiratoryRateEvent respiratoryEvent) {
				// Respiratory-rate events follow the same counter pattern: redraw at zero, then
				// reset to 3.
				respiratoryRateChartTile.decreaseCallbackCounter();
				if (respiratoryRateChartTile.getCallbackCounter() == 0) {
					// update tile text
					respiratoryRateChartTile.updateTileTextHighLow(Util.fitnessColor.get(FitnessDataType.RESPIRATORYRATE));

					// last thing, reset counter!
					respiratoryRateChartTile.setCallbackCounter(3);
				}
			}
		});

		// temperature
		temperatureChart = setDefaultLineChartParams(temperatureChart, FitnessConstants.INSTANCE.temperatureUnit());
		// The tooltip is shared, but the formatter reads only index 0, so it shows just the first
		// series at the hovered x position.
		temperatureChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setShared(true)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getSeriesColor(temperatureChart.getSeries(toolTipData.getSeriesId(0)).getNativeSeries()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName(0) + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble(0)) + FitnessConstants.INSTANCE.temperatureUnit();
					}
				}));
		temperatureChartTile = new QuickChartTile(temperatureChart);
		temperatureChartTile.addEventBusHandler(TemperatureEvent.TYPE, new TemperatureEventHandler() {
			@Override
			public void onResponseReceived(TemperatureEvent temperatureEvent) {
				// Temperature events follow the same counter pattern: redraw at zero in the
				// temperature colour, then reset to 3.
				temperatureChartTile.decreaseCallbackCounter();
				if (temperatureChartTile.getCallbackCounter() == 0) {
					// update tile text
					temperatureChartTile.updateTileTextHighLow(Util.fitnessColor.get(FitnessDataType.TEMPERATURE));

					// last thing, reset counter!
					temperatureChartTile.setCallbackCounter(3);
				}
			}
		});

		// blood pressure
		bloodPressureChart = setDefaultColumnChartParams(bloodPressureChart, FitnessConstants.INSTANCE.bloodPressureUnit());
		// Not shared: each range bar gets its own tooltip. It shows high over low from the hovered
		// point, such as "120/80" followed by the blood-pressure unit. The dot colour comes from
		// the point's series through getPointColor.
		bloodPressureChart.setToolTip(new ToolTip().setCrosshairs(true)
				.setShared(false)
				.setFormatter(new ToolTipFormatter() {
					public String format(ToolTipData toolTipData) {
						String unit = FitnessConstants.INSTANCE.bloodPressureUnit();
						return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) +
								"</b><br/>" +
								"<span style=\"color:" + getPointColor(toolTipData.getPoint().getNativePoint()) +
								"\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
								NumberFormat.getFormat("0.#").format(toolTipData.getPoint().getHigh()) + "/"
								+NumberFormat.getFormat("0.#").format(toolTipData.getPoint().getLow()) + unit;
					}
				}));
		// Blood pressure uses the column-range builder, while every other chart uses the spline
		// builder.
		bloodPressureChartTile = new QuickChartTile(bloodPressureChart);
	}

	/**
	 * Init the headers of charts.
	 */
	private void initQuickChartsHeader() {
		// heart rate
		heartRateChartTile.setTileHeader(FitnessConstants.INSTANCE.heartrateChartTitle(),
				Util.fitnessColor.get(FitnessDataType.HEARTRATE_MAX));
		// The placeholder texts are HTML with inline colour. Where a tile has an event handler,
		// updateTileTextHighLow replaces this text once the tile's countdown reaches zero.
		heartRateChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.HEARTRATE_MAX) +
				"\">High:n/A, Avg:n/A, Low:n/A </b>");
		heartRateChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.heartrateIcon()).getUrl());

		// distance
		distanceChartTile.setTileHeader(FitnessConstants.INSTANCE.distanceChartTitle(),
				Util.fitnessColor.get(FitnessDataType.DISTANCE));
		distanceChartTile.setTileText("Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.DISTANCE) +
				"\">n/A</b> travelled");
		distanceChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.distanceIcon()).getUrl());

		// energy burn
		energyBurnedChartTile.setTileHeader(FitnessConstants.INSTANCE.energyChartTitle(),
				Util.fitnessColor.get(FitnessDataType.ENERGY_BURNED));
		energyBurnedChartTile.setTileText("Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.ENERGY_BURNED) +
				"\">n/A</b> burned");
		energyBurnedChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.energyburnedIcon()).getUrl());

		// step count
		stepCountChartTile.setTileHeader(FitnessConstants.INSTANCE.stepcountChartTitle(),
				Util.fitnessColor.get(FitnessDataType.STEPCOUNT));
		stepCountChartTile.setTileText("Total of <b style=\"color:" + Util.fitnessColor.get(FitnessDataType.STEPCOUNT) +
				"\">n/A steps</b> taken");
		stepCountChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.stepsIcon()).getUrl());

		// body fat percentage
		bodyFatChartTile.setTileHeader(FitnessConstants.INSTANCE.bodyfatChartTitle(),
				Util.fitnessColor.get(FitnessDataType.BODYFATPERCENTAGE_AVG));
		bodyFatChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BODYFATPERCENTAGE_AVG) +
				"\">High:n/A, Avg:n/A, Low:n/A </b>");
		bodyFatChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bodyFatIcon()).getUrl());

		// body mass
		bodyMassChartTile.setTileHeader(FitnessConstants.INSTANCE.bodymassChartTitle(),
				Util.fitnessColor.get(FitnessDataType.BODYMASS_AVG));
		bodyMassChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BODYMASS_AVG) +
				"\">High:n/A, Avg:n/A, Low:n/A</b>");
		bodyMassChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.weightIcon()).getUrl());

		// body mass index
		bmiChartTile.setTileHeader(FitnessConstants.INSTANCE.bodymassindexChartTitle(),
				Util.fitnessColor.get(FitnessDataType.BODYMASSINDEX_AVG));
		bmiChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BODYMASSINDEX_AVG) +
				"\">High:n/A, Avg:n/A, Low:n/A </b>");
		bmiChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bmiIcon()).getUrl());

		// respiratory rate
		respiratoryRateChartTile.setTileHeader(FitnessConstants.INSTANCE.respiratoryrateChartTitle(),
				Util.fitnessColor.get(FitnessDataType.RESPIRATORYRATE_AVG));
		// The respiratory-rate tile starts with plain text instead of a coloured High/Avg/Low
		// placeholder.
		respiratoryRateChartTile.setTileText("No measurements yet");
		respiratoryRateChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.respiratoryIcon()).getUrl());

		// temperature
		temperatureChartTile.setTileHeader(FitnessConstants.INSTANCE.temperatureChartTitle(),
				Util.fitnessColor.get(FitnessDataType.TEMPERATURE_AVG));
		temperatureChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.TEMPERATURE_AVG) +
				"\">High:n/A, Avg:n/A, Low:n/A\u2103 </b>");
		temperatureChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.temperatureIcon()).getUrl());

		// blood pressure
		bloodPressureChartTile.setTileHeader(FitnessConstants.INSTANCE.bloodPressureChartTitle(),
				Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE));
		bloodPressureChartTile.setTileText("<b style=\"color:" + Util.fitnessColor.get(FitnessDataType.BLOODPRESSURE) +
				"\">n/AmmHg</b>");
		bloodPressureChartTile.setTileImageURL(new MaterialImage(ResourcesFitnessDashboardView.INSTANCE.bloodpressureIcon()).getUrl());
	}
	
	/**
	 * Applies all eighteen flags to their columns and then reflows every chart, so each chart
	 * resizes to the space its column now has. The charts in hidden columns are reflowed too.
	 */
	protected void updateChartVisibility() {
		heartRateChartColumn.setVisible(showHeartRateChart);
		distanceChartColumn.setVisible(showDistanceChart);
		energyBurnedChartColumn.setVisible(showEnergyBurnedChart);
		stepCountChartColumn.setVisible(showStepCountChart);
		bodyFatChartColumn.setVisible(showBodyFatChart);
		bodyMassChartColumn.setVisible(showBodyMassChart);
		bmiChartColumn.setVisible(showBodyMassIndexChart);
		respiratoryRateChartColumn.setVisible(showRespiratoryRateChart);
		temperatureChartColumn.setVisible(showTemperatureChart);
		bloodPressureChartColumn.setVisible(showBloodPressureChart);
		

		distanceOverviewColumn.setVisible(showDistanceOverviewTile);
		energyBurnedOverviewColumn.setVisible(showEnergyBurnedOverviewTile);
		stepCountOverviewColumn.setVisible(showStepCountOverviewTile);
		bodyFatOverviewColumn.setVisible(showBodyFatOverviewTile);
		bodyMassOverviewColumn.setVisible(showBodyMassOverviewTile);
		bmiOverviewColumn.setVisible(showBodyMassIndexOverviewTile);
		temperatureOverviewColumn.setVisible(showTemperatureOverviewTile);
		bloodPressureOverviewColumn.setVisible(showBloodPressureOverviewTile);
		
		reflow();
	}
	
	// native
	private static native String getSeriesColor(JavaScriptObject nativeSeries) /*-{
        return nativeSeries.color;
	}-*/;
	/**
	 * Reads the colour of the series that owns the native point, since range points in the
	 * blood-pressure tooltip are reached through the point rather than the series id.
	 */
	private static native String getPointColor(JavaScriptObject nativePoint) /*-{
        return nativePoint.series.color;
	}-*/;

	@Override
	public Chart getHeartRateChart() {
		// Unlike the other chart getters, this one asks the tile for its chart instead of
		// returning the field.
		return heartRateChartTile.getChart();
	}

	@Override
	public Chart getEnergyBurnedChart() {
		return energyBurnedChart;
	}

	@Override
	public Chart getStepCountChart() {
		return stepCountChart;
	}

	@Override
	public Chart getDistanceChart() {
		return distanceChart;
	}

	@Override
	public Chart getBodyFatChart() {
		return bodyFatChart;
	}

	@Override
	public Chart getBodyMassChart() {
		return bodyMassChart;
	}

	@Override
	public Chart getBMIChart() {
		return bmiChart;
	}

	@Override
	public Chart getRespiratoryRateChart() {
		return respiratoryRateChart;
	}

	@Override
	public Chart getTemperatureChart() {
		return temperatureChart;
	}

	@Override
	public Chart getBloodPressureChart() {
		return bloodPressureChart;
	}

	@Override
	public void reflow() {
		// Reflows all ten charts in turn, whether or not their columns are visible.
		heartRateChart.reflow();
		distanceChart.reflow();
		stepCountChart.reflow();
		energyBurnedChart.reflow();
		bodyFatChart.reflow();
		bmiChart.reflow();
		bodyMassChart.reflow();
		respiratoryRateChart.reflow();
		temperatureChart.reflow();
		bloodPressureChart.reflow();
	}

	@Override
	public QuickChartTile getHeartRateChartTile() {
		return heartRateChartTile;
	}

	@Override
	public QuickChartTile getDistanceChartTile() {
		return distanceChartTile;
	}

	@Override
	public QuickChartTile getStepCountChartTile() {
		return stepCountChartTile;
	}

	@Override
	public QuickChartTile getEnergyBurnedChartTile() {
		return energyBurnedChartTile;
	}

	@Override
	public QuickChartTile getBodyFatChartTile() {
		return bodyFatChartTile;
	}

	@Override
	public QuickChartTile getBodyMassChartTile() {
		return bodyMassChartTile;
	}

	@Override
	public QuickChartTile getBMIChartTile() {
		return bmiChartTile;
	}

	@Override
	public QuickChartTile getRespiratoryRateChartTile() {
		return respiratoryRateChartTile;
	}

	@Override
	public QuickChartTile getTemperatureChartTile() {
		return temperatureChartTile;
	}

	@Override
	public QuickChartTile getBloodPressureChartTile() {
		return bloodPressureChartTile;
	}

	@Override
	public OverviewHighAvgLowTile getBodyMassOverviewHighAvgLowTile() {
		return bodyMassOverviewHighAvgLowTile;
	}

	@Override
	public OverviewHighAvgLowTile getBodyFatOverviewHighAvgLowTile() {
		return bodyFatOverviewHighAvgLowTile;
	}

	@Override
	public OverviewHighAvgLowTile getBMIOverviewHighAvgLowTile() {
		return bmiOverviewHighAvgLowTile;
	}

	@Override
	public OverviewHighAvgLowTile getTemperatureOverviewHighAvgLowTile() {
		return temperatureOverviewHighAvgLowTile;
	}

	@Override
	public OverviewBloodPressureTile getBloodPressureOverviewTile() {
		return bloodPressureOverviewTile;
	}

	@Override
	public OverviewTotalTile getActiveEnergyBurnedOverviewTotalTile() {
		return activeEnergyBurnedOverviewTotalTile;
	}

	@Override
	public OverviewTotalTile getDistanceOverviewTotalTile() {
		return distanceOverviewTotalTile;
	}

	@Override
	public OverviewTotalTile getStepOverviewTotalTile() {
		return stepOverviewTotalTile;
	}

	/**
	 * One handler instance serves every overview tile and tells them apart by comparing the event
	 * source against each tile field by identity.
	 */
	private void initOverviewTilesClickHandlers() {
		final ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The source is captured before the asynchronous call, so onCreated can still
				// compare it against the tiles.
				final Object source = event.getSource();
				// The details module is looked up through the presenter's module manager, so the
				// presenter must already be set.
				final FitnessDetailsModule fitnessDetailsModule =
						(FitnessDetailsModule)presenter.getModule().getModuleManager().getModule(FitnessDetailsModule.ID);
				// The details presenter is delivered asynchronously. A failure only logs and shows
				// a toast, and the load start and finish hooks do nothing.
				fitnessDetailsModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
					// A failed creation does not navigate; the user is told by a toast.
					@Override
					public void onCreateFailed(Throwable reason) {
						GWT.log("Fitness details presenter could not be created", reason);
						MaterialToast.fireToast("The details view could not be opened.");
					}
					@Override
					public void onCreated(Presenter<?, ?> createdInstance) {
						FitnessDetailsPresenter fitnessDetailsModulePresenter = (FitnessDetailsPresenter)createdInstance;

						// set timerange/aggregation
						final String selection = timeRangeDD.getSelectedItemText();
						final Date date = new Date();
						// resetTime moves the date to local midnight today, so "Today" starts at
						// 00:00.
						CalendarUtil.resetTime(date);
						switch (selection) {
						case "Today":
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("hour");
							break;
						// "Last 7 Days" starts seven days before today's midnight; for example,
						// midnight on the 10th becomes midnight on the 3rd. The aggregation is
						// hour.
						case"Last 7 Days":							
							CalendarUtil.addDaysToDate(date, -7);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("hour");
							break;
						case "Last 4 Weeks":
							// Four weeks means 28 days back, not a calendar month.
							CalendarUtil.addDaysToDate(date, -7*4);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						case "Last 3 Months":
							// Three months means 90 days back, not three calendar months.
							CalendarUtil.addDaysToDate(date, -30*3);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						case "Last 6 Months":
							// Six months means 180 days back.
							CalendarUtil.addDaysToDate(date, 180*-1);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						case "This Year":
							// The start becomes 1 January of the current year at midnight, using
							// the local-time setters on Date.
							date.setDate(1);
							date.setMonth(0);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						}
						// The end date is the current moment, not midnight, so "Today" covers
						// midnight up to now.
						fitnessDetailsModulePresenter.setToDate(new Date()); // FIXME: this is today

						// set what datatype shall get displayed
						if (source == activeEnergyBurnedOverviewTotalTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.ENERGY_BURNED);
						} else if (source == stepOverviewTotalTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.STEPCOUNT);
						} else if (source == distanceOverviewTotalTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.DISTANCE);
						} else if (source == bodyFatOverviewHighAvgLowTile ) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.BODYFATPERCENTAGE);
						} else if ( source == bodyMassOverviewHighAvgLowTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.BODYMASS);
						} else if (source == bmiOverviewHighAvgLowTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.BODYMASSINDEX);
						} else if (source == temperatureOverviewHighAvgLowTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.TEMPERATURE);
						} else if (source == bloodPressureOverviewTile) {
							fitnessDetailsModulePresenter.setDetailsChartDataType(FitnessDataType.BLOODPRESSURE);
						} else {
							return;
						}

						// show new view
						History.newItem(ModuleResource.MODULE_FITNESS_DETAILS.getName(), true);
					}

					@Override
					public void onLoadStart() {
					}

					@Override
					public void onLoadFinished() {
					}
				});
			}
		};
		// The same handler instance is registered on every overview tile and on the BMI tile
		// image.
		activeEnergyBurnedOverviewTotalTile.addClickHandler(clickHandler);
		stepOverviewTotalTile.addClickHandler(clickHandler);
		distanceOverviewTotalTile.addClickHandler(clickHandler);
		bodyFatOverviewHighAvgLowTile.addClickHandler(clickHandler);
		bodyMassOverviewHighAvgLowTile.addClickHandler(clickHandler);
		bmiOverviewHighAvgLowTile.addClickHandler(clickHandler);
		bmiOverviewHighAvgLowTile.getTileImage().addClickHandler(clickHandler); // info image clicks ignored
		temperatureOverviewHighAvgLowTile.addClickHandler(clickHandler);
		bloodPressureOverviewTile.addClickHandler(clickHandler);
	}

	/**
	 * Chart tiles button handlers.
	 */
	private void initChartButtonHandlers() {
		// A shared handler for the chart tiles. Each tile compares its own show-more button with
		// the click source.
		final ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The cast requires the click source to be a MaterialButton; any other source
				// throws before the details module is requested.
				final MaterialButton source = (MaterialButton)event.getSource();
				final FitnessDetailsModule fitnessDetailsModule =
						(FitnessDetailsModule)presenter.getModule().getModuleManager().getModule(FitnessDetailsModule.ID);
				fitnessDetailsModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
					@Override
					public void onCreateFailed(Throwable reason) {
						GWT.log("Fitness details presenter could not be created", reason);
						MaterialToast.fireToast("The details view could not be opened.");
					}
					@Override
					public void onCreated(Presenter<?, ?> createdInstance) {
						FitnessDetailsPresenter fitnessDetailsModulePresenter = (FitnessDetailsPresenter)createdInstance;
						// These are independent if statements, not an else chain. Each one
						// compares the source with one tile's button and hands that tile's data
						// type and selected aggregation to initDetailsView.
						if (source == heartRateChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.HEARTRATE, heartRateChartTile.getSelectedAggregation());
						} 
						if (source == distanceChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.DISTANCE, distanceChartTile.getSelectedAggregation());
						}
						if (source == stepCountChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.STEPCOUNT, stepCountChartTile.getSelectedAggregation());
						} 
						if (source == energyBurnedChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.ENERGY_BURNED, energyBurnedChartTile.getSelectedAggregation());
						} 
						if (source == bodyFatChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.BODYFATPERCENTAGE, bodyFatChartTile.getSelectedAggregation());
						} 
						if (source == bodyMassChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.BODYMASS, bodyMassChartTile.getSelectedAggregation());
						} 
						if (source == bmiChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.BODYMASSINDEX, bmiChartTile.getSelectedAggregation());
						} 
						if (source == respiratoryRateChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.RESPIRATORYRATE, respiratoryRateChartTile.getSelectedAggregation());
						} 
						if (source == temperatureChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.TEMPERATURE, temperatureChartTile.getSelectedAggregation());
						} 
						if (source == bloodPressureChartTile.getShowMorebutton()) {
							initDetailsView(fitnessDetailsModulePresenter, FitnessDataType.BLOODPRESSURE, bloodPressureChartTile.getSelectedAggregation());
						} 

						// show new view
						History.newItem(ModuleResource.MODULE_FITNESS_DETAILS.getName(), true);
					}
					// Sets the data type, then maps the tile's aggregation label to a start date.
					// "Day" starts at today's midnight with hour aggregation, "Week" starts seven
					// days back with hour aggregation, "Month" starts 28 days back with day
					// aggregation, and "Year" starts on 1 January with day aggregation. Any other
					// label leaves the start date and aggregation unset. The end date is always
					// the current moment.
					private void initDetailsView(FitnessDetailsPresenter fitnessDetailsModulePresenter,
							FitnessDataType fitnessDataType, String selectedAggregation) { // TODO check what we get here
						// set what datatype shall get displayed
						fitnessDetailsModulePresenter.setDetailsChartDataType(fitnessDataType);

						// set timerange/aggregation
						final Date date = new Date();
						CalendarUtil.resetTime(date);
						switch (selectedAggregation) {
						case "Day":
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("hour");
							break;
						case"Week":							
							CalendarUtil.addDaysToDate(date, -7);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("hour");
							break;
						case "Month":
							CalendarUtil.addDaysToDate(date, -7*4);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						case "Year":
							date.setDate(1);
							date.setMonth(0);
							fitnessDetailsModulePresenter.setFromDate(date);
							fitnessDetailsModulePresenter.setAggregation("day");
							break;
						}
						fitnessDetailsModulePresenter.setToDate(new Date()); // FIXME: this is today
					}				

					@Override
					public void onLoadStart() {
					}

					@Override
					public void onLoadFinished() {
					}
				});
			}
		};
		// The handler is attached through each tile's addClickHandler, and it expects the events
		// from those tiles to come from their buttons.
		heartRateChartTile.addClickHandler(clickHandler);
		distanceChartTile.addClickHandler(clickHandler);
		stepCountChartTile.addClickHandler(clickHandler);
		energyBurnedChartTile.addClickHandler(clickHandler);
		bodyFatChartTile.addClickHandler(clickHandler);
		bodyMassChartTile.addClickHandler(clickHandler);
		bmiChartTile.addClickHandler(clickHandler);
		respiratoryRateChartTile.addClickHandler(clickHandler);
		temperatureChartTile.addClickHandler(clickHandler);
		bloodPressureChartTile.addClickHandler(clickHandler);
	}

	/**
	 * Reloads the overview data for the selected time range.
	 */
	@UiHandler("timeRangeDD")
	void onChangeListBox(ValueChangeEvent<String> e) {
		// Maps each label to the key passed to the presenter; for example, "Last 4 Weeks" becomes
		// last_four_weeks. A label that is not listed sends no request.
		switch (timeRangeDD.getSelectedItemText()) {
		case "Today":
			presenter.getOverviewFitnessData("today");
			break;
		case "Last 7 Days":
			presenter.getOverviewFitnessData("last_seven_days");
			break;
		case "Last 4 Weeks":
			presenter.getOverviewFitnessData("last_four_weeks");
			break;
		case "Last 3 Months":
			presenter.getOverviewFitnessData("last_three_months");
			break;
		case "Last 6 Months":
			presenter.getOverviewFitnessData("last_six_months");
			break;
		case "This Year":
			presenter.getOverviewFitnessData("this_year");
			break;
		}
	}

	@UiHandler("modalCloseButton")
	void closeInfoModal(ClickEvent callback) {
		// Bound by name to modalCloseButton in the template, and only closes the BMI info dialog.
		infoModal.close();
	}
	
	@UiHandler("settingsModalSaveButton")
	void saveSettingsModal(ClickEvent callback) {
		// Copies every switch into its flag. The flags change only here, so values from an earlier
		// save persist until the next one.
		showHeartRateChart=heartRateChartSwitch.getValue();
		showDistanceChart=distanceChartSwitch.getValue();
		showStepCountChart=stepCountChartSwitch.getValue();
		showEnergyBurnedChart=energyBurnedChartSwitch.getValue();
		showBodyFatChart=bodyFatChartSwitch.getValue();
		showBodyMassChart=bodyMassChartSwitch.getValue();
		showRespiratoryRateChart=respiratoryRateChartSwitch.getValue();
		showBodyMassIndexChart=bmiChartSwitch.getValue();
		showTemperatureChart=temperatureChartSwitch.getValue();
		showBloodPressureChart=bloodPressureChartSwitch.getValue();
		
		showDistanceOverviewTile=distanceOverviewSwitch.getValue();
		showStepCountOverviewTile=stepCountOverviewSwitch.getValue();
		showEnergyBurnedOverviewTile=energyBurnedOverviewSwitch.getValue();
		showBodyFatOverviewTile=bodyFatOverviewSwitch.getValue();
		showBodyMassOverviewTile=bodyMassOverviewSwitch.getValue();
		showBodyMassIndexOverviewTile=bmiOverviewSwitch.getValue();
		showTemperatureOverviewTile=temperatureOverviewSwitch.getValue();
		showBloodPressureOverviewTile=bloodPressureOverviewSwitch.getValue();
		
		// The columns are updated and the charts reflowed before the dialog closes.
		updateChartVisibility();
		settingsModal.close();
	}
	
	@UiHandler("settingsButton")
	void openSettingsModal(ClickEvent callback) {
		// Bound to settingsButton in the template, and only opens the dialog.
		settingsModal.open();
	}
	
	@Override
	public void notifyNoPatientSelected() {
		// The message text is looked up by key in the properties of the stored language event,
		// which must already be set.
		MaterialToast.fireToast(language.getLanguageProperties().getString("general.select.patient"));
	}

	@Override
	public void notifyPatientHasNoId() {
		// Uses the same lookup as the no-patient toast, with a different key.
		MaterialToast.fireToast(language.getLanguageProperties().getString("general.patient.no.valid.pid"));
	}

	@Override
	public void clearCharts() {
		// Every chart tile is cleared, every overview tile is reset to "n/a", and the time range
		// is set back to the "Last 3 Months" default.
		heartRateChartTile.clearData(true);
		distanceChartTile.clearData(true);
		stepCountChartTile.clearData(true);
		energyBurnedChartTile.clearData(true);
		bodyFatChartTile.clearData(true);
		bodyMassChartTile.clearData(true);
		bmiChartTile.clearData(true);
		respiratoryRateChartTile.clearData(true);
		temperatureChartTile.clearData(true);
		bloodPressureChartTile.clearData(true);
		activeEnergyBurnedOverviewTotalTile.setTileHeader("n/a");
		distanceOverviewTotalTile.setTileHeader("n/a");
		stepOverviewTotalTile.setTileHeader("n/a");
		clearOverviewTileHightAvgLow(bodyMassOverviewHighAvgLowTile);
		clearOverviewTileHightAvgLow(bodyFatOverviewHighAvgLowTile);
		clearOverviewTileHightAvgLow(bmiOverviewHighAvgLowTile);
		clearOverviewTileHightAvgLow(temperatureOverviewHighAvgLowTile);
		bloodPressureOverviewTile.setTileHeader("n/a");
		bloodPressureOverviewTile.setTileSubHeader("n/a");
		bloodPressureOverviewTile.setTileTextMin("n/a");
		bloodPressureOverviewTile.setTileTextMax("n/a");
		timeRangeDD.setSelectedValue("Last 3 Months");
	}
	/**
	 * Resets the header, the sub-header and the three values of one high/avg/low tile to "n/a".
	 */
	protected void clearOverviewTileHightAvgLow(OverviewHighAvgLowTile overviewTile) {
		overviewTile.setTileHeader("n/a");
		overviewTile.setTileSubHeader("n/a");
		overviewTile.setTileTextMin("n/a");
		overviewTile.setTileTextAvg("n/a");
		overviewTile.setTileTextMax("n/a");
	}
}
