/*
 * Builds the fitness details screen from a UiBinder template plus two Highcharts charts created in
 * code. The first is a spline chart with shared tooltips and extra y axes. The second is a
 * column-range chart whose axis and tooltip use the blood pressure unit. The constructor must set
 * the resources and create both charts before binding, because the template takes those fields as
 * given rather than creating them. The presenter reaches most widgets through getters. The
 * aggregation list pushes its changes to the presenter itself, and the back link steps browser
 * history back.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.common.i18n.FitnessConstants;
import com.lanbelor.gwt.module.common.util.Util;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.resources.ResourcesFitnessDetailsView;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.addins.client.timepicker.MaterialTimePicker;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialListBox;

import org.moxieapps.gwt.highcharts.client.Axis;
import org.moxieapps.gwt.highcharts.client.AxisTitle;
import org.moxieapps.gwt.highcharts.client.BaseChart;
import org.moxieapps.gwt.highcharts.client.Chart;
import org.moxieapps.gwt.highcharts.client.Credits;
import org.moxieapps.gwt.highcharts.client.DateTimeLabelFormats;
import org.moxieapps.gwt.highcharts.client.Series;
import org.moxieapps.gwt.highcharts.client.Style;
import org.moxieapps.gwt.highcharts.client.ToolTip;
import org.moxieapps.gwt.highcharts.client.ToolTipData;
import org.moxieapps.gwt.highcharts.client.ToolTipFormatter;
import org.moxieapps.gwt.highcharts.client.XAxis;
import org.moxieapps.gwt.highcharts.client.YAxis;
import org.moxieapps.gwt.highcharts.client.labels.YAxisLabels;
import org.moxieapps.gwt.highcharts.client.plotOptions.ColumnRangePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.Marker;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

public class FitnessDetailsViewImpl extends Composite implements FitnessDetailsView {

    protected FitnessDetailsModule module = null;
    /**
     * Set through setPresenter after construction. It stays null until then, and the aggregation
     * change handler dereferences it.
     */
    protected FitnessDetailsPresenter presenter = null;

    /**
     * A single generated binder shared by all instances of this view.
     */
    private static FitnessDetailsViewImplUiBinder uiBinder = GWT.create(FitnessDetailsViewImplUiBinder.class);

    interface FitnessDetailsViewImplUiBinder extends UiBinder<IsWidget, FitnessDetailsViewImpl> {}

    /**
     * Marked as provided, so the binder uses this instance instead of creating one. It must
     * therefore be non-null before createAndBindUi runs.
     */
    @UiField(provided = true)
    protected ResourcesFitnessDetailsView resources = null;
    @UiField
    MaterialDatePicker dateFrom;
    @UiField
    MaterialDatePicker dateTo;
    @UiField
    MaterialTimePicker timeFrom;
    @UiField
    MaterialTimePicker timeTo;
    @UiField
    MaterialButton filterButton;
    /**
     * Provided to the template, so initLineChart must assign it before binding; otherwise the
     * template would receive null.
     */
    @UiField(provided = true)
    public Chart lineChart;

    @UiField(provided = true)
    public Chart columnChart;
    @UiField
    MaterialComboBox<FitnessDataType> fitnessTypesCombo;
    @UiField
    MaterialLink backLink;
    /**
     * Filled in the constructor after binding. Its value-change handler forwards the chosen
     * aggregation to the presenter.
     */
    @UiField
    MaterialListBox aggregationDD;

    public FitnessDetailsViewImpl(FitnessDetailsModule module) {
        // Obtains the default resource bundle through deferred binding and delegates to the full
        // constructor.
        this(module, (ResourcesFitnessDetailsView) GWT.create(ResourcesFitnessDetailsView.class));
    }

    public FitnessDetailsViewImpl(FitnessDetailsModule module, ResourcesFitnessDetailsView resources) {
        this.module = module;
        this.resources = resources;

        // Adds the stylesheet to the page before the widgets are bound, so their style names
        // resolve when first shown.
        this.resources.gss().ensureInjected();
        // Both charts are built before binding because the template reads the provided chart
        // fields during createAndBindUi.
        initLineChart();
        initColumnChart();
        // Only after this call do the template widgets exist, so the list box, link and combo can
        // be filled from here on.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        // the aggregations to choose from (a list box takes its items in code, not in the template)
        for (String aggregation : new String[] {"Minute", "Hour", "Day", "Week", "Month", "Year"}) {
            aggregationDD.addItem(aggregation);
        }
        // Hour starts selected by the same string it was added with. The change handler turns it
        // into "hour" if the user reselects it.
        aggregationDD.setSelectedValue("Hour");
        backLink.setText("Back to Dashboard");
        initFitnessTypesCombo();
    }

    @Override
    public void setPresenter(FitnessDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public FitnessDetailsPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize(AsyncCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    public void onLanguageChange(LanguageEvent languageEvent) {

    }

    /**
     * Adds ten entries in this fixed order. Each label comes from Util.fitnessReadableNames and
     * each value is the enum constant, so the combo yields the type itself rather than its text.
     */
    private void initFitnessTypesCombo() {
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.DISTANCE), FitnessDataType.DISTANCE);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.ENERGY_BURNED), FitnessDataType.ENERGY_BURNED);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.STEPCOUNT), FitnessDataType.STEPCOUNT);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.BODYMASS), FitnessDataType.BODYMASS);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.BODYFATPERCENTAGE), FitnessDataType.BODYFATPERCENTAGE);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.TEMPERATURE), FitnessDataType.TEMPERATURE);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.BODYMASSINDEX), FitnessDataType.BODYMASSINDEX);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.BLOODPRESSURE), FitnessDataType.BLOODPRESSURE);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.RESPIRATORYRATE), FitnessDataType.RESPIRATORYRATE);
        fitnessTypesCombo.addItem(Util.fitnessReadableNames.get(FitnessDataType.HEARTRATE), FitnessDataType.HEARTRATE);
    }

    /**
     * Returns the color of a highcharts point.
     */
    private static native String getPointColor(final JavaScriptObject point) /*-{
        var color = null;
        color =  point.color;
        if(point.graphic) {
            var rgb = point.graphic.attr('fill').substring(4);
            rgb = rgb.replace(rgb.substring(rgb.length-1),"");
            rgb = rgb.split(',');
            var b = new Number(rgb[2]);
            var g = new Number(rgb[1]);
            var r = new Number(rgb[0]);
            color='rgb('+[r,g,b].toString()+')';
        } else if(!color){

            color = point.series.color;
            if(point.negative)
            {
                color = point.series.negativeColor;
            }
        }
        return color;
    }-*/;

    /**
     * Returns the color of a highcharts series in the form of an RGB string.
     */
    private static native String getSeriesColor(final JavaScriptObject series) /*-{
        var rgb = series.options.color.slice(4).split(',');

        var b = new Number(rgb[2].replace(')','').trim());
        var g = new Number(rgb[1].trim());
        var r = new Number(rgb[0].trim());

        return 'rgb('+[r,g,b].toString()+')';
    }-*/;


    @Override
    public void setFilterButtonClickHandler(ClickHandler handler) {
        // Each call adds another handler, and earlier ones stay registered, so two calls make one
        // click run both.
        filterButton.addClickHandler(handler);
    }

    @Override
    public void reflow() {
        // Both charts recompute their size from their containers; call this after the view becomes
        // visible or is resized.
        lineChart.reflow();
        columnChart.reflow();
    }

    @Override
    public Chart getLineChart() {
        return lineChart;
    }

    @Override
    public Chart getColumnChart() {
        return columnChart;
    }

    @Override
    public MaterialDatePicker getFromDatePicker() {
        return dateFrom;
    }

    @Override
    public MaterialDatePicker getToDatePicker() {
        return dateTo;
    }

    @Override
    public MaterialTimePicker getFromTimePicker() {
        return timeFrom;
    }

    @Override
    public MaterialTimePicker getToTimePicker() {
        return timeTo;
    }

    @UiHandler("aggregationDD")
    void onChangeListBox(ValueChangeEvent<String> e) {
        // Sends the item text trimmed and lower-cased. For example, "Hour" becomes "hour" and
        // "Week" becomes "week". The presenter must already be set.
        presenter.setAggregation(aggregationDD.getSelectedItemText().trim().toLowerCase());
    }

    @Override
    public MaterialButton getFilterButton() {
        return filterButton;
    }

    @Override
    public MaterialComboBox<FitnessDataType> getFitnessTypeCombo() {
        return fitnessTypesCombo;
    }

    @Override
    public void resetChart() {
        // Removes series from the line chart only; the column chart keeps its series.
        lineChart.removeAllSeries();
    }

    public void initLineChart() {

        // Spline is the default type for series added without a type of their own.
        lineChart = new Chart()
                .setType(Series.Type.SPLINE);
        lineChart.setChartTitleText("");
        // Credits are configured but disabled, so neither the text nor the link is drawn.
        lineChart.setCredits(new Credits()
                .setText(FitnessConstants.INSTANCE.presentedBy())
                .setHref(FitnessConstants.INSTANCE.tianiURL())
                .setEnabled(false));
        // Dragging horizontally zooms into a time range.
        lineChart.setZoomType(BaseChart.ZoomType.X);

        // X values are timestamps. At month granularity labels show day and short month name, such
        // as "5.Mar"; at year granularity they show only the month name.
        lineChart.getXAxis().setType(Axis.Type.DATE_TIME).setDateTimeLabelFormats(new DateTimeLabelFormats().setMonth("%e.%b").setYear("%b"));
        // The shared tooltip gathers the points of every series at the hovered x, with a crosshair
        // line.
        lineChart.setToolTip(new ToolTip()
                .setShared(true)
                .setCrosshairs(true)
                .setFormatter(new ToolTipFormatter() {
                    @Override
                    public String format(ToolTipData toolTipData) {
                        // Returns null when the library supplies no data instead of building text
                        // from it.
                        if(toolTipData == null){
                            return null;
                        }
                        String tooltip = "";
                        for (int i = 0; i < toolTipData.getPointsLength(); i++) {
                            // Each point gets its own line: a dot in its series color, the series
                            // name, the value and the series unit. The "0.#" pattern keeps at most
                            // one decimal, so 72.46 shows as "72.5" and 72.0 as "72". Every series
                            // must carry a fitnessUnit option, whose string form is stripped of
                            // double quotes before it is appended.
                            tooltip += ("</b><br/></b><br/><span style=\"color:" + getSeriesColor(lineChart.getSeries(toolTipData.getSeriesId(i)).getNativeSeries()) + "\">\u25CF</span> " + toolTipData.getSeriesName(i) + ": " +
                                    NumberFormat.getFormat("0.#").format(toolTipData.getYAsDouble(i)) +
                                    lineChart.getSeries(toolTipData.getSeriesId(i)).getOptions().get("fitnessUnit").toString().replace("\"", ""));
                        }
                        // The hovered timestamp, formatted by Util.getTooltipTime, heads the
                        // tooltip above the point lines.
                        return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) + tooltip;
                    }
                })

        );

        // Axis 1 sits on the opposite side and axis 2 on the default side. Each has its own label
        // color, and a null title text leaves both untitled.
        lineChart.getYAxis(1)
                .setLabels(new YAxisLabels().setStyle(new Style().setColor("#4572A7")))
                .setAxisTitle(new AxisTitle().setText(null).setStyle(new Style().setColor("#4572A7")))
                .setOpposite(true)
                .setGridLineWidth(1);
        lineChart.getYAxis(2)
                .setLabels(new YAxisLabels().setStyle(new Style().setColor("#AA4643")))
                .setAxisTitle(new AxisTitle().setText(null).setStyle(new Style().setColor("#AA4643")))
                .setGridLineWidth(1);

    }

    public void initColumnChart() {
        // In a column-range chart each point spans a low and a high value. This suits a reading
        // with two numbers per timestamp.
        columnChart = new Chart()
                .setType(Series.Type.COLUMN_RANGE)
                .setChartTitleText("")
                .setMarginRight(10);
        columnChart.setChartTitleText("");
        columnChart.setCredits(new Credits()
                .setText(FitnessConstants.INSTANCE.presentedBy())
                .setEnabled(false)
                .setHref(FitnessConstants.INSTANCE.tianiURL()));
        columnChart.setZoomType(BaseChart.ZoomType.X);
        // The y-axis title is the blood pressure unit, matching the unit the tooltip appends.
        columnChart.getYAxis().setAxisTitleText(FitnessConstants.INSTANCE.bloodPressureUnit());

        columnChart.getXAxis().setType(Axis.Type.DATE_TIME).setDateTimeLabelFormats(new DateTimeLabelFormats()
                .setMonth("%e.%b").setYear("%b"));

        // Columns have a fixed width of 5 pixels whatever the zoom level.
        columnChart.setColumnRangePlotOptions(new ColumnRangePlotOptions()
                .setPointWidth(5));

        // Scatter series on this chart draw markers of radius 5.
        columnChart.setScatterPlotOptions(new ScatterPlotOptions()
                .setMarker(new Marker().setRadius(5)));

        // The tooltip is not shared, so it describes only the single hovered point.
        columnChart.setToolTip(new ToolTip()
                .setCrosshairs(true)
                .setShared(false)
                .setFormatter(new ToolTipFormatter() {
                    @Override
                    public String format(ToolTipData toolTipData) {
                        String unit = FitnessConstants.INSTANCE.bloodPressureUnit();
                        // Shows time, then a dot in the point's drawn color from getPointColor,
                        // then high over low with the "#.0" pattern. For example, high 120 and low
                        // 80 give "120.0/80.0" followed by the unit.
                        return "<b>" + Util.getTooltipTime(toolTipData.getXAsLong()) + "</b><br/>" +
                                "<span style=\"color:" + getPointColor(toolTipData.getPoint().getNativePoint()) + "\">\u25CF</span> " + toolTipData.getSeriesName() + ": " +
                                NumberFormat.getFormat("#.0").format(toolTipData.getPoint().getHigh()) + "/" +
                                NumberFormat.getFormat("#.0").format(toolTipData.getPoint().getLow()) + unit;
                    }
                })
        );

    }

    @UiHandler("backLink")
    void handleBackLinkClick(ClickEvent e) {
        // Returns to the previous browser history entry rather than to a fixed place.
        History.back();
    }
}
