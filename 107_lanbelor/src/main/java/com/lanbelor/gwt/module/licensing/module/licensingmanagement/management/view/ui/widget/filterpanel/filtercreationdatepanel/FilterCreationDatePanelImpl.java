/*
 * Holds a From and a To DateBox inside a collapsible TogglePanel, built by UiBinder, for filtering
 * licenses by creation date. Getters, setters and handler registration each pass straight to the
 * matching box, and one format call sets both boxes.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercreationdatepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

import java.util.Date;

/**
 * <code>FilterCreationDatePanel</code> implementation.
 */
public class FilterCreationDatePanelImpl extends Composite implements FilterCreationDatePanel {

    /* UI binder */
    interface FilterCreationDatePanelImplUiBinder extends UiBinder<IsWidget, FilterCreationDatePanelImpl> {}

    /**
     * Constructor
     */
    public FilterCreationDatePanelImpl() {
        // Init widget
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        // Must follow initWidget, since togglePanel is only assigned by createAndBindUi; the panel
        // starts collapsed.
        this.togglePanel.setOpen(false);
    }

    /* Properties */

    /* UI binder */
    private static FilterCreationDatePanelImplUiBinder uiBinder = GWT.create(FilterCreationDatePanelImplUiBinder.class);

    /* UI binder fields */
    @UiField
    protected TogglePanel togglePanel;
    @UiField
    protected DateBox dateBoxCreationDateFrom;
    @UiField
    protected DateBox dateBoxCreationDateTo;

    /* Methods */

    @Override
    public void addValueChangeHandlerDateBoxFrom(ValueChangeHandler<Date> changeHandler) {
        dateBoxCreationDateFrom.addValueChangeHandler(changeHandler);
    }

    @Override
    public void addValueChangeHandlerDateBoxTo(ValueChangeHandler<Date> changeHandler) {
        dateBoxCreationDateTo.addValueChangeHandler(changeHandler);
    }

    @Override
    public void setCreationDateFrom(Date dateFrom) {
        // DateBox.setValue with no fire-events flag does not call the value change handlers
        // registered above.
        this.dateBoxCreationDateFrom.setValue(dateFrom);
    }

    @Override
    public void setCreationDateTo(Date dateTo) {
        this.dateBoxCreationDateTo.setValue(dateTo);
    }

    @Override
    public Date getCreationDateFrom() {
        // Null when the box is empty.
        return this.dateBoxCreationDateFrom.getValue();
    }

    @Override
    public Date getCreationDateTo() {
        return this.dateBoxCreationDateTo.getValue();
    }

    @Override
    public void setDateFormat(String format) {
        // The pattern is parsed once and wrapped separately for each box, so From and To show and
        // parse dates the same way.
        DateTimeFormat dtFormat = DateTimeFormat.getFormat(format);
        this.dateBoxCreationDateFrom.setFormat(new DateBox.DefaultFormat(dtFormat));
        this.dateBoxCreationDateTo.setFormat(new DateBox.DefaultFormat(dtFormat));
    }
}
