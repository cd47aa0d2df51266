/*
 * Declares what a view needs from a filter panel with two date fields that bound a valid-until
 * range: reading and writing each bound, listening for changes to either one, and setting one
 * display format for both.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervaliduntilpanel;

import com.google.gwt.event.logical.shared.ValueChangeHandler;

import java.util.Date;

public interface FilterValidUntilPanel {

    void addValueChangeHandlerDateBoxFrom(ValueChangeHandler<Date> changeHandler);
    void addValueChangeHandlerDateBoxTo(ValueChangeHandler<Date> changeHandler);

    void setValidUntilFrom(Date dateFrom);
    void setValidUntilTo(Date dateTo);

    Date getValidUntilFrom();
    Date getValidUntilTo();

    /**
     * Set the Format for the both DateBoxes
     * @param format
     */
    void setDateFormat(String format);
}
