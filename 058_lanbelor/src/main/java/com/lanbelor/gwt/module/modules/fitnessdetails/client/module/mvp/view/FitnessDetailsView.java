/*
 * Declares what a presenter can use on the fitness details screen. It can attach the filter action
 * and read the date, time and fitness-type choices through the returned widgets. It can also get,
 * resize or clear the two charts. The view holds every widget, and callers work on the instances
 * it hands out.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;
import com.lanbelor.gwt.mvp.view.View;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.addins.client.timepicker.MaterialTimePicker;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;

import org.moxieapps.gwt.highcharts.client.Chart;

/**
 * Parameterised by the presenter type, so an implementation can be wired to exactly one presenter
 * class.
 */
public interface FitnessDetailsView extends View<FitnessDetailsPresenter> {

    public void setFilterButtonClickHandler(ClickHandler handler);

    public MaterialButton getFilterButton();

    /**
     * Makes the charts recompute their size for their current containers.
     */
    public void reflow();

    public Chart getLineChart();

    public Chart getColumnChart();

    public void resetChart();

    public MaterialDatePicker getFromDatePicker();

    public MaterialDatePicker getToDatePicker();

    public MaterialTimePicker getFromTimePicker();

    public MaterialTimePicker getToTimePicker();

    public MaterialComboBox<FitnessDataType> getFitnessTypeCombo();
}
