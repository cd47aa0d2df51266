/*
 * Renders a from/to date filter with quick-range buttons and a synchronize-segments checkbox, but
 * holds no range logic itself. Every button click, every Enter key in either date text box and
 * every checkbox change is forwarded to presenter, which decides the new range and writes it back
 * through the setters. Those setters always suppress DateBox value-change events, so a range
 * pushed in from outside does not come back as a user edit.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel.resources.ResourcesFilterDatePanel;

import java.util.Date;

/**
 * The view of the FilterDatePanelComposite.
 */
public class FilterDatePanelCompositeViewImpl
	extends SpiritWidgetCompositeView<FilterDatePanelComposite>
	implements FilterDatePanelComposite.FilterDatePanelCompositeView {

    private static FilterDatePanelCompositeViewImplUiBinder uiBinder = GWT.create(FilterDatePanelCompositeViewImplUiBinder.class);

    /**
     * The binder's root type is IsWidget, which is why the constructor calls asWidget() before
     * initWidget.
     */
    interface FilterDatePanelCompositeViewImplUiBinder extends UiBinder<IsWidget, FilterDatePanelCompositeViewImpl> {
    }

    // Resources
    @UiField
    protected ResourcesFilterDatePanel resources = GWT.create(ResourcesFilterDatePanel.class);

    /**
     * Populated from the template by createAndBindUi, so it is null until the constructor has
     * bound the UI.
     */
    @UiField
    protected DateBox dateBoxFrom;
    @UiField
    protected DateBox dateBoxTo;

    /** Checkbox for synchronizing segment-widgets where the filter-panel is attached to. */
    @UiField
    protected CheckBox checkBoxSynchronizeSegments;

    /**
     * Order matters: the CSS is injected before the widgets are built, and every handler is
     * attached only after binding, because the fields it uses are null before that.
     */
    public FilterDatePanelCompositeViewImpl() {

	// injects the given css into the webpage
	resources.css().ensureInjected();

	// This call fills dateBoxFrom, dateBoxTo and checkBoxSynchronizeSegments; the
	// addValueChangeHandler and addKeyUpHandler calls below would fail on null fields if they ran
	// earlier.
	initWidget(uiBinder.createAndBindUi(this).asWidget());

	// Setting Checkbox-Handling for synchronizeSegmentsCheckbox
	checkBoxSynchronizeSegments.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

	    @Override
	    public void onValueChange(ValueChangeEvent<Boolean> event) {
		// The event's new Boolean value is not passed on; the call only signals that the checkbox
		// changed.
		presenter.synchronizeSegmentsChanged(true);
	    }
	});

	// DatePicker Enter-Key-Handler
	// Setting KeyUpHandler on TextBoxFrom for EnterKey
	dateBoxFrom.getTextBox().addKeyUpHandler(new KeyUpHandler() {

	    @Override
	    public void onKeyUp(KeyUpEvent event) {

		// If EnterKey was pressed change the date
		if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
		    // Enter in the from box has the same effect as the apply button, so a typed date is
		    // taken without a click; every other key is ignored.
		    presenter.dateChanged(true, false);
		}
	    }
	});

	// Setting KeyUpHandler on TextBoxTo for EnterKey
	dateBoxTo.getTextBox().addKeyUpHandler(new KeyUpHandler() {

	    @Override
	    public void onKeyUp(KeyUpEvent event) {

		// If EnterKey was pressed change the date
		if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
		    // Same Enter handling for the to box, with the same presenter call, so either box can
		    // commit the pair.
		    presenter.dateChanged(true, false);
		}
	    }
	});
    }

    // Button-Handlers ////////////////////////////////////////////////////////////////////////////
    @UiHandler("buttonLastMinute")
    void handleButtonLastMinute(ClickEvent e) {
	// The quick-range buttons only pass an amount; the presenter computes the range from the
	// clock. Minute buttons use 1, 10 and 30.
	presenter.setDateMinutesInThePast(1);
    }

    @UiHandler("buttonLast10Minutes")
    void handleButtonLast10Minutes(ClickEvent e) {
	presenter.setDateMinutesInThePast(10);
    }

    @UiHandler("buttonLast30Minutes")
    void handleButtonLast30Minutes(ClickEvent e) {
	presenter.setDateMinutesInThePast(30);
    }

    @UiHandler("buttonLastHour")
    void handleButtonLastHour(ClickEvent e) {
	// Hour buttons pass 1, 3, 6 and 12 to the presenter's hour-based range.
	presenter.setDateHoursInThePast(1);
    }

    @UiHandler("buttonLast3Hours")
    void handleButtonLast3Hours(ClickEvent e) {
	presenter.setDateHoursInThePast(3);
    }

    @UiHandler("buttonLast6Hours")
    void handleButtonLast6Hours(ClickEvent e) {
	presenter.setDateHoursInThePast(6);
    }

    @UiHandler("buttonLast12Hours")
    void handleButtonLast12Hours(ClickEvent e) {
	presenter.setDateHoursInThePast(12);
    }

    @UiHandler("buttonToday")
    void handleButtonToday(ClickEvent e) {
	// Day-based buttons call presenter methods without arguments; the range boundaries are
	// computed there.
	presenter.setDateToday();
    }

    @UiHandler("buttonYesterday")
    void handleButtonYesterday(ClickEvent e) {
	presenter.setDateYesterday();
    }

    @UiHandler("buttonTodayAndYesterday")
    void handleButtonTodayAndYesterday(ClickEvent e) {
	presenter.setDateTodayAndYesterday();
    }

    @UiHandler("buttonApplyDates")
    void handleButtonApplyDates(ClickEvent e) {
	// Commits whatever is currently in both date boxes, using the same call as the Enter handlers.
	presenter.dateChanged(true, false);
    }



    // ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setDates(Date dateFrom, Date dateTo, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {

	// Passing false keeps DateBox from firing a ValueChangeEvent, whatever the two flags say, so a
	// value set by the presenter does not re-trigger it.
	dateBoxFrom.setValue(dateFrom, false);
	dateBoxTo.setValue(dateTo, false);
    }

    @Override
    public void setDateFrom(Date dateFrom, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {

	dateBoxFrom.setValue(dateFrom, false);
    }

    @Override
    public void setDateTo(Date dateTo, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {

	dateBoxTo.setValue(dateTo, false);
    }

    @Override
    public Date getDateFrom() {
	// Returns the parsed value of the box, which may be null when the box holds no date.
	return dateBoxFrom.getValue();
    }

    @Override
    public Date getDateTo() {
	return dateBoxTo.getValue();
    }

    @Override
    public String[] getDates() {
	return null;
    }

    @Override
    public String getDateFromAsString() {
	return null;
    }

    @Override
    public String getDateToAsString() {
	return null;
    }

    @Override
    public void setValueChangeHandler(ValueChangeHandler<String> valueChangeHandler) {
    }

    /**
     * A single Format instance is shared by both boxes, so they display and parse with the same
     * GWT DateTimeFormat pattern.
     */
    @Override
    public void setDateFormat(String dateFormat) {
	// format-instance to set
	DateBox.Format DATE_FORMAT =
		new DateBox.DefaultFormat(DateTimeFormat.getFormat(dateFormat));

	// setting format
	dateBoxFrom.setFormat(DATE_FORMAT);
	dateBoxTo.setFormat(DATE_FORMAT);
    }

    /**
     * return true means synchronize (FROM and TO) dates on all segments-widgets attached to the
     * segments-widget this filter-panel is attached to.<br/>
     * If false is return the filter-panel will just synchronize its self with the selected segment
     * attached to it`s own parent.
     * 
     * @return boolean
     */
    @Override
    public boolean isSynchronizeSegments() {
	// CheckBox.getValue returns a Boolean that is auto-unboxed here.
	return checkBoxSynchronizeSegments.getValue();
    }

    @Override
    public void setSynchronizeSegments(boolean synchronizeSegments, boolean fireValueChangeEvent) {
	// With fireValueChangeEvent true the checkbox handler registered in the constructor runs and
	// notifies the presenter; with false the box changes silently.
	checkBoxSynchronizeSegments.setValue(synchronizeSegments, fireValueChangeEvent);
    }

    @Override
    public void setValueChangeHandlerSynchronizeSegments(
	    ValueChangeHandler<Boolean> valueChangeHandlerSynchronizeSegments) {
    }
}
