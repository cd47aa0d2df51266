/*
 * Computes quick date ranges itself and shows them in two DateBoxes. Each button builds a from/to
 * pair from the current clock using java.util.Date setters, which roll over into earlier hours,
 * days or months. Then setDates writes both boxes and calls dateChanged, which notifies the single
 * registered handler and logs the values. getDates always formats in the fixed "yyyyMMddHHmm"
 * pattern, independent of the display pattern chosen with setDateFormat. Segment synchronization
 * is not offered: isSynchronizeSegments returns false.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;

import java.util.Date;

/**
 * GWT-Widget implementing the FilterDatePanel.
 */
public class FilterDatePanelImpl extends Composite implements FilterDatePanel {

    @UiField
    protected DateBox dateBoxFrom;
    @UiField
    protected DateBox dateBoxTo;

    private static FilterDatePanelImplUiBinder uiBinder = GWT.create(FilterDatePanelImplUiBinder.class);

    interface FilterDatePanelImplUiBinder extends UiBinder<IsWidget, FilterDatePanelImpl> {
    }

    /**
     * Thrown by all three create methods for negative offsets; zero passes the check and yields
     * the current time.
     */
    protected final String EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE =
	    "Given TimeInThePast-Value must be positive!";
    /**
     * Applied in the constructor; it governs only how the boxes display and parse text, not the
     * getDates strings.
     */
    protected final String DATE_FORMAT_DEFAULT = "dd MMM yyyy HH:mm";

    /**
     * Only one handler is kept, and each setValueChangeHandler call replaces it; while it is null,
     * dateChanged skips notification.
     */
    protected ValueChangeHandler<String> valueChangeHandler;

    public FilterDatePanelImpl() {

	// Binding must come first because setDateFormat dereferences both date boxes.
	initWidget(uiBinder.createAndBindUi(this).asWidget());

	// Setting default format
	setDateFormat(DATE_FORMAT_DEFAULT);
    }

    // Button-Handlers ////////////////////////////////////////////////////////////////////////////
    @UiHandler("buttonLastMinute")
    void handleButtonLastMinute(ClickEvent e) {
	// Minute buttons pass 1, 10 and 30; the range ends at the current time.
	setDateMinutesInThePast(1);
    }

    @UiHandler("buttonLast10Minutes")
    void handleButtonLast10Minutes(ClickEvent e) {
	setDateMinutesInThePast(10);
    }

    @UiHandler("buttonLast30Minutes")
    void handleButtonLast30Minutes(ClickEvent e) {
	setDateMinutesInThePast(30);
    }

    @UiHandler("buttonLastHour")
    void handleButtonLastHour(ClickEvent e) {
	// Hour buttons pass 1, 3, 6 and 12; the range ends at the current time.
	setDateHoursInThePast(1);
    }

    @UiHandler("buttonLast3Hours")
    void handleButtonLast3Hours(ClickEvent e) {
	setDateHoursInThePast(3);
    }

    @UiHandler("buttonLast6Hours")
    void handleButtonLast6Hours(ClickEvent e) {
	setDateHoursInThePast(6);
    }

    @UiHandler("buttonLast12Hours")
    void handleButtonLast12Hours(ClickEvent e) {
	setDateHoursInThePast(12);
    }

    @UiHandler("buttonToday")
    void handleButtonToday(ClickEvent e) {
	// Today runs from 00:00:00 to 23:59:59 of the current day.
	setDateToday();
    }

    @UiHandler("buttonYesterday")
    void handleButtonYesterday(ClickEvent e) {
	setDateYesterday();
    }

    @UiHandler("buttonTodayAndYesterday")
    void handleButtonTodayAndYesterday(ClickEvent e) {
	setDateTodayAndYesterday();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setDates(Date dateFrom, Date dateTo, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {
	// Both boxes are written before dateChanged runs, so the handler and the log see the new pair.
	// dateChanged runs on every call, whatever allowFireValueChangeEvent is, so the registered
	// handler is notified even when DateBox events are suppressed.
	dateBoxFrom.setValue(dateFrom, allowFireValueChangeEvent);
	dateBoxTo.setValue(dateTo, allowFireValueChangeEvent);

	dateChanged();
    }

    @Override
    public void setDateFrom(Date dateFrom, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {
	// Only the from box changes; the to box keeps its value, and the handler is still notified.
	dateBoxFrom.setValue(dateFrom, allowFireValueChangeEvent);

	dateChanged();
    }

    @Override
    public void setDateTo(Date dateTo, boolean allowFireValueChangeEvent,
	    boolean forceFireValueChangeEvent) {

	dateBoxTo.setValue(dateTo, allowFireValueChangeEvent);

	dateChanged();
    }

    @Override
    public Date getDateFrom() {
	return dateBoxFrom.getValue();
    }

    @Override
    public Date getDateTo() {
	return dateBoxTo.getValue();
    }

    @Override
    public String[] getDates() {
	// Both boxes are formatted on every call; an empty box gives a null entry. The result has 12
	// digits, year, month, day, hour and minute, with seconds dropped, so 09:05 ends in "0905".
	return new String[] {formatDate(dateBoxFrom.getValue()),
	    formatDate(dateBoxTo.getValue())};
    }

    @Override
    public String getDateFromAsString() {
	// Formats both boxes and keeps index 0; getDateToAsString keeps index 1.
	return getDates()[0];
    }

    @Override
    public String getDateToAsString() {
	return getDates()[1];
    }

    @Override
    public void setValueChangeHandler(ValueChangeHandler<String> valueChangeHandler) {
	this.valueChangeHandler = valueChangeHandler;
    }

    /**
     * Formats the given {@link Date} into the date-format "yyyyMMddHHmm".
     * 
     * @param date - {@link Date} to format
     * @return {@link String} representation in date-format "yyyyMMddHHmm" of the given {@link Date}
     */
    protected String formatDate(Date date) {
	// Null comes back for an empty box rather than an exception from DateTimeFormat.
	if (date == null) {
	    return null;
	}

	// format to database format "yyyyMMddHHmm"
	final DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMddHHmm");
	return format.format(date);
    }

    protected Date createDateDaysInThePast(int timeInThePast) {
	if (timeInThePast < 0) {
	    throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
	}

	Date dateInThePast = new Date();
	// The time of day stays as now. A day below 1 rolls into the previous month: day 1 minus 1
	// becomes the last day of the month before.
	dateInThePast.setDate(dateInThePast.getDate() - timeInThePast);
	return dateInThePast;
    }

    protected Date createDateHoursInThePast(int timeInThePast) {
	if (timeInThePast < 0) {
	    throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
	}

	Date dateInThePast = new Date();
	// Negative hours roll back the date: 02:00 minus 3 gives 23:00 on the previous day.
	dateInThePast.setHours(dateInThePast.getHours() - timeInThePast);
	return dateInThePast;
    }

    protected Date createDateMinutesInThePast(int timeInThePast) {
	if (timeInThePast < 0) {
	    throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
	}

	Date dateInThePast = new Date();
	// Minutes roll back the same way: 10:05 minus 10 gives 09:55.
	dateInThePast.setMinutes(dateInThePast.getMinutes() - timeInThePast);
	return dateInThePast;
    }

    /**
     * The start is daysInThePast days ago at 00:00:00 and the end is today at 23:59:59, so 1 spans
     * from yesterday's start to today's end; milliseconds are left as they were.
     */
    protected void setDateDaysInThePast(int daysInThePast) {
	Date todayDateFrom = createDateDaysInThePast(daysInThePast);
	Date todayDateTo = new Date();

	setDateTimeToMorning(todayDateFrom);
	setDateTimeToNight(todayDateTo);

	// Both flags false keep DateBox from firing events; the handler is still reached through
	// dateChanged.
	setDates(todayDateFrom, todayDateTo, false, false);
    }

    protected void setDateToday() {
	setDateDaysInThePast(0);
    }

    protected void setDateYesterday() {
	Date todayDateFrom = createDateDaysInThePast(1);
	// A second Date object is needed because the morning and night setters change their argument
	// in place; one object would be both 00:00:00 and 23:59:59.
	Date todayDateTo = createDateDaysInThePast(1);

	setDateTimeToMorning(todayDateFrom);
	setDateTimeToNight(todayDateTo);

	setDates(todayDateFrom, todayDateTo, false, false);
    }

    protected void setDateTodayAndYesterday() {
	setDateDaysInThePast(1);
    }

    protected void setDateHoursInThePast(int hoursInThePast) {
	Date todayDateFrom = createDateHoursInThePast(hoursInThePast);
	// The end is the current moment, not the end of the day, so no rounding is applied to either
	// bound.
	Date todayDateTo = new Date();

	setDates(todayDateFrom, todayDateTo, false, false);
    }

    protected void setDateMinutesInThePast(int minutesInThePast) {
	Date todayDateFrom = createDateMinutesInThePast(minutesInThePast);
	Date todayDateTo = new Date();

	setDates(todayDateFrom, todayDateTo, false, false);
    }

    protected void setDateTimeToMorning(Date date) {
	// Changes the given Date in place and returns nothing; callers must pass their own instance.
	date.setHours(0);
	date.setMinutes(0);
	date.setSeconds(0);
    }

    protected void setDateTimeToNight(Date date) {
	date.setHours(23);
	date.setMinutes(59);
	date.setSeconds(59);
    }

    protected void dateChanged() {
	if (valueChangeHandler != null) {
	    // The handler receives null instead of an event, so it has to read the dates through
	    // getters such as getDates.
	    valueChangeHandler.onValueChange(null);
	}

	// debug output
	SpiritGwtApplicationAccess.get().log()
		.debug("==============================================");
	// Each log line reads the boxes again, and the array lines call getDates twice, formatting
	// both dates each time.
	SpiritGwtApplicationAccess.get().log()
		.debug("DateFrom: " + dateBoxFrom.getValue());
	SpiritGwtApplicationAccess.get().log()
		.debug("DateTo: " + dateBoxTo.getValue());
	SpiritGwtApplicationAccess.get().log()
		.debug("==============================================");
	SpiritGwtApplicationAccess.get().log()
		.debug("==============================================");
	SpiritGwtApplicationAccess.get().log()
		.debug("DateFromArray: " + getDates()[0]);
	SpiritGwtApplicationAccess.get().log()
		.debug("DateToArray: " + getDates()[1]);
	SpiritGwtApplicationAccess.get().log()
		.debug("==============================================");

    }

    /**
     * Both boxes share one DefaultFormat built from the pattern, which must follow DateTimeFormat
     * syntax such as the default "dd MMM yyyy HH:mm".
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
	// This widget has no synchronize checkbox, so it never asks for dates to be synchronized
	// across segments.
	return false;
    }

    @Override
    public void setSynchronizeSegments(boolean synchronizeSegments, boolean fireValueChangeEvent) {
    }

    @Override
    public void setValueChangeHandlerSynchronizeSegments(
	    ValueChangeHandler<Boolean> valueChangeHandlerSynchronizeSegments) {
    }

}
