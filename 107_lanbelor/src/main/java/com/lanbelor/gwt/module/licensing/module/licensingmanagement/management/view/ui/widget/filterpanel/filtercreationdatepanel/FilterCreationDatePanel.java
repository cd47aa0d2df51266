package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercreationdatepanel;

import com.google.gwt.event.logical.shared.ValueChangeHandler;

import java.util.Date;

/**
 * Allows the user to filter the licenses based on creation date from and to.
 */
public interface FilterCreationDatePanel {

    public void addValueChangeHandlerDateBoxFrom(ValueChangeHandler<Date> changeHandler);

    public void addValueChangeHandlerDateBoxTo(ValueChangeHandler<Date> changeHandler);

    public void setCreationDateFrom(Date dateFrom);

    public void setCreationDateTo(Date dateTo);

    /**
     * Null when the box is empty or its text cannot be parsed.
     */
    public Date getCreationDateFrom();

    public Date getCreationDateTo();

    /**
     * The format is a DateTimeFormat pattern and is applied to both date boxes.
     */
    public void setDateFormat(String format);
}
