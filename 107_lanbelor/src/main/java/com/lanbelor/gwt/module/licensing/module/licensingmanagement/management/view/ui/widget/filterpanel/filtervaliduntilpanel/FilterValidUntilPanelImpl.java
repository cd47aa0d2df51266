/*
 * Implements the valid-until filter with two GWT DateBox widgets placed inside a TogglePanel by a
 * UiBinder template. Each interface method forwards to one box, or to both boxes for the date
 * format, so the boxes hold all the state and this class keeps no copy. The panel starts
 * collapsed.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervaliduntilpanel;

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

public class FilterValidUntilPanelImpl extends Composite implements FilterValidUntilPanel {

    interface FilterValidUntilPanelImplUiBinder extends UiBinder<IsWidget, FilterValidUntilPanelImpl> {
    }
    /**
     * Built once through GWT.create and shared by every instance; each construction still produces
     * its own widget tree.
     */
    private static FilterValidUntilPanelImplUiBinder uiBinder = GWT.create(FilterValidUntilPanelImplUiBinder.class);

    @UiField
    protected TogglePanel togglePanel;
    @UiField
    protected DateBox dateBoxValidUntilFrom;
    @UiField
    protected DateBox dateBoxValidUntilTo;

    public FilterValidUntilPanelImpl() {
        // createAndBindUi fills the @UiField fields, so no field may be used before this call;
        // initWidget has to run before the composite is used as a widget.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        togglePanel.setOpen(false);
    }

    @Override
    public void addValueChangeHandlerDateBoxFrom(ValueChangeHandler<Date> changeHandler) {
        dateBoxValidUntilFrom.addValueChangeHandler(changeHandler);
    }

    @Override
    public void addValueChangeHandlerDateBoxTo(ValueChangeHandler<Date> changeHandler) {
        dateBoxValidUntilTo.addValueChangeHandler(changeHandler);
    }

    @Override
    public void setValidUntilFrom(Date dateFrom) {
        dateBoxValidUntilFrom.setValue(dateFrom);
    }

    @Override
    public void setValidUntilTo(Date dateTo) {
        dateBoxValidUntilTo.setValue(dateTo);
    }

    @Override
    public Date getValidUntilFrom() {
        return dateBoxValidUntilFrom.getValue();
    }

    @Override
    public Date getValidUntilTo() {
        return dateBoxValidUntilTo.getValue();
    }

    @Override
    public void setDateFormat(String format) {
        // One DateTimeFormat built from the pattern is wrapped once for each box, so both boxes
        // parse and show dates the same way.
        DateTimeFormat dtFormat = DateTimeFormat.getFormat(format);
        dateBoxValidUntilFrom.setFormat(new DateBox.DefaultFormat(dtFormat));
        dateBoxValidUntilTo.setFormat(new DateBox.DefaultFormat(dtFormat));
    }
}
