/*
 * Supplies the localized texts of the fitness view through GWT's Constants mechanism. Each method
 * returns the string stored under its own name in the module's properties files for the active
 * locale. Callers reach them through the shared INSTANCE, so there is no per-call lookup code. The
 * texts cover headers, chart titles, series labels, units, buttons and the date filter.
 */
package com.lanbelor.gwt.module.common.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;

public interface FitnessConstants extends Constants{
    /**
     * GWT.create generates the implementing class at compile time; one shared instance serves
     * every caller.
     */
    public static final FitnessConstants INSTANCE = GWT.create(FitnessConstants.class);

    /**
     * A method added here needs a matching key in the properties files to have a text to return.
     */
    String header();
    String subheader();
    String settingsModalTitle();
    String heartrateChartTitle();
    String distanceChartTitle();
    String energyChartTitle();
    String stepcountChartTitle();
    String bodyfatChartTitle();
    String bodymassChartTitle();
    String bodymassindexChartTitle();
    String respiratoryrateChartTitle();
    String temperatureChartTitle();
    String bloodPressureChartTitle();
    /**
     * Series labels: heart rate and respiratory rate each have min, avg and max series, and blood
     * pressure has systolic and diastolic series.
     */
    String heartrateSeriesMin();
    String heartrateSeriesAvg();
    String heartrateSeriesMax();
    String distanceSeries();
    String energySeries();
    String stepcountSeries();
    String bodyfatSeries();
    String bodymassSeries();
    String bodymassindexSeries();
    String respiratoryrateSeriesMin();
    String respiratoryrateSeriesAvg();
    String respiratoryrateSeriesMax();
    String temperatureSeries();
    String bloodPressureSeries();
    String bloodPressureSystolicSeries();
    String bloodPressureDiastolicSeries();
    String heartrateUnit();
    String distanceUnit();
    String distanceUnitFull();
    String energyUnit();
    String stepcountUnit();
    String bodyfatUnit();
    String bodymassUnit();
    String bodymassindexUnit();
    String respiratoryrateUnit();
    String temperatureUnit();
    String bloodPressureUnit();
    String saveButton();
    String closeButton();
    String showMore();
    String presentedBy();
    String tianiURL();
    /**
     * Labels for the date range filter and its aggregation choices, from minute up to year.
     */
    String filterHeader();
    String from();
    String to();
    String aggregation();
    String minute();
    String hour();
    String day();
    String week();
    String month();
    String year();
    String filterButton();
}
