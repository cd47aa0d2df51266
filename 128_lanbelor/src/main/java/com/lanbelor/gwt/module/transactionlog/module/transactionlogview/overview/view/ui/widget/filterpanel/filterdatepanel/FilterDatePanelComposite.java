package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.time.TimeUnit;

import java.util.Date;

/**
 * This is the {@link FilterDatePanelComposite} widget class which manages the view of this widget.
 *
 * @see SpiritWidgetComposite
 */
public class FilterDatePanelComposite extends SpiritWidgetComposite<FilterDatePanelComposite.FilterDatePanelCompositeView>
    implements FilterDatePanel {

    /** Exception messages */
    protected static final String EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE = "Given TimeInThePast-Value must be positive!";
    protected static final String EXCEPTION_MSG_DATE_TIME_FORMAT_IS_NULL = "Given DateTimeFormat is NULL!";
    protected static final String EXCEPTION_MSG_DATE_TIME_FORMAT_IS_EMPTY = "Given DateTimeFormat is EMPTY!";

    // default values used for formatting dates and times
    protected static final String DATE_FORMAT_DEFAULT = "dd MMM yyyy HH:mm";

    /** old values for date-from and date-to */
    protected Date dateFromOld = null;
    /**
     * Both old values are written only by dateChanged and are replaced together.
     */
    protected Date dateToOld = null;

    /** Old value for synchronize segments switch. */
    protected boolean isSynchronizeSegmentsOld = false;

    /** panels value change handler for the dates */
    protected ValueChangeHandler<String> valueChangeHandlerDates = null;

    /** Value change handler for synchronize segments. */
    protected ValueChangeHandler<Boolean> valueChangeHandlerSynchronizeSegments = null;

    /**
     * Default constructor which calls the overloaded one.
     */
    public FilterDatePanelComposite() {
        // The no-argument constructor always uses the default view implementation. Pass a view to
        // the other constructor to replace it.
        this(new FilterDatePanelCompositeViewImpl());
    }

    /**
     * Overloaded constructor.
     *
     * @param view
     *         The view of this widget.
     */
    public FilterDatePanelComposite(final FilterDatePanelCompositeView view) {
        super(view);

        // The view needs a format before it can show dates, so the default is set right after the
        // view is attached. It affects only the display, not getDates.
        setDateFormat(DATE_FORMAT_DEFAULT);
    }

    // ########################################################################
    // * Date Section
    // ########################################################################
    /**
     * {@inheritDoc}
     */
    @Override
    public void setDates(final Date dateFrom, final Date dateTo, boolean allowFireValueChangeEvent,
        boolean forceFireValueChangeEvent) {

        // set the dates but prevent firevaluechangeevent
        view.setDates(dateFrom, dateTo, false, false);

        // if values have changed or has been forced the fire the event in
        // the dateChanged-method
        dateChanged(allowFireValueChangeEvent, forceFireValueChangeEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDateFrom(final Date dateFrom, boolean allowFireValueChangeEvent,
        boolean forceFireValueChangeEvent) {

        // set the date but prevent firevaluechangeevent
        view.setDateFrom(dateFrom, false, false);

        // if values have changed or has been forced the fire the event in
        // the dateChanged-method
        dateChanged(allowFireValueChangeEvent, forceFireValueChangeEvent);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDateTo(final Date dateTo, boolean allowFireValueChangeEvent, boolean forceFireValueChangeEvent) {

        // set the date but prevent firevaluechangeevent
        view.setDateTo(dateTo, false, false);

        // if values have changed or has been forced the fire the event in
        // the dateChanged-method
        dateChanged(allowFireValueChangeEvent, forceFireValueChangeEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateFrom() {
        // Returns whatever the view holds, which may differ from dateFromOld until dateChanged
        // runs.
        return view.getDateFrom();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateTo() {
        return view.getDateTo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getDates() {
        return new String[] {
            formatDate(view.getDateFrom()), formatDate(view.getDateTo())};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDateFromAsString() {
        return view.getDateFromAsString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDateToAsString() {
        return view.getDateToAsString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueChangeHandler(final ValueChangeHandler<String> valueChangeHandler) {
        // Only one date handler is kept, so setting a new one replaces the previous one. Passing
        // null silences date events.
        this.valueChangeHandlerDates = valueChangeHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueChangeHandlerSynchronizeSegments(final ValueChangeHandler<Boolean> valueChangeHandlerSynchronizeSegments) {
        // Also a single handler, replaced on each call. Null disables the notification.
        this.valueChangeHandlerSynchronizeSegments = valueChangeHandlerSynchronizeSegments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDateFormat(final String format) {
        // Validation happens here, so the view never receives a null or empty format.
        if (format == null) {
            throw new IllegalArgumentException(EXCEPTION_MSG_DATE_TIME_FORMAT_IS_NULL);
        }
        if (format.isEmpty()) {
            throw new IllegalArgumentException(EXCEPTION_MSG_DATE_TIME_FORMAT_IS_EMPTY);
        }

        view.setDateFormat(format);
    }

    /**
     * Format the given date as string.
     *
     * @param date
     *         The date to format.
     * @return The formatted date.
     */
    protected String formatDate(final Date date) {
        // getDates can therefore contain null entries if the view has no date set.
        if (date == null) {
            return null;
        }
        // This fixed pattern is independent of the display format passed to setDateFormat. It
        // gives twelve digits (year, month, day, hour, minute) with no separators, so seconds are
        // dropped and the strings sort chronologically.
        final DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMddHHmm");
        return format.format(date);
    }

    /**
     * Create a date which is <code>timeInThePast</code> days in the past.
     *
     * @param timeInThePast
     *         The value which will be subtracted from the creation date.
     * @return The created date.
     */
    protected Date createDateDaysInThePast(int timeInThePast) {
        // Zero is accepted and yields the current time.
        if (timeInThePast < 0) {
            throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
        }

        final Date dateInThePast = new Date();
        // A fixed span is subtracted from the current time. Month or year boundaries need no
        // separate handling.
        dateInThePast.setTime(dateInThePast.getTime() - TimeUnit.DAYS.toMillis(timeInThePast));

        return dateInThePast;
    }

    /**
     * Create a date which is <code>timeInThePast</code> hours in the past.
     *
     * @param timeInThePast
     *         The value which will be subtracted from the creation date.
     * @return The created date.
     */
    protected Date createDateHoursInThePast(int timeInThePast) {
        if (timeInThePast < 0) {
            throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
        }

        final Date dateInThePast = new Date();
        // Unlike the day variants, the caller does not move this date to midnight, so the range is
        // exactly hoursInThePast hours up to now.
        dateInThePast.setTime(dateInThePast.getTime() - TimeUnit.HOURS.toMillis(timeInThePast));

        return dateInThePast;
    }

    /**
     * Create a date which is <code>timeInThePast</code> minutes in the past.
     *
     * @param timeInThePast
     *         The value which will be subtracted from the creation date.
     * @return The created date.
     */
    protected Date createDateMinutesInThePast(int timeInThePast) {
        if (timeInThePast < 0) {
            throw new IllegalArgumentException(EXCEPTION_MSG_TIMEINTHEPAST_MUST_BE_POSITIVE);
        }

        final Date dateInThePast = new Date();
        // As with hours, no rounding is applied to the minute value.
        dateInThePast.setTime(dateInThePast.getTime() - TimeUnit.MINUTES.toMillis(timeInThePast));

        return dateInThePast;
    }

    /**
     * Set the <code>dateFrom</code> to 00:00:00 of the day <code>daysInThePast</code> days ago and the
     * <code>dateTo</code> to today 23:59:59.
     *
     * @param daysInThePast
     *         The number of days in the past.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    protected void setDateDaysInThePast(int daysInThePast, boolean forceFireValueChangeEvent) {
        final Date todayDateFrom = createDateDaysInThePast(daysInThePast);
        final Date todayDateTo = new Date();
        // These setters change only hours, minutes and seconds, in local time. Milliseconds keep
        // the value taken from new Date(), so two presets applied at different moments never
        // compare equal.
        setDateTimeToMorning(todayDateFrom);
        setDateTimeToNight(todayDateTo);
        // allowFireValueChangeEvent is always true here. The one-argument overloads also pass
        // force as true, so a preset fires even if the range is unchanged.
        setDates(todayDateFrom, todayDateTo, true, forceFireValueChangeEvent);
    }

    /**
     * Set the <code>dateFrom</code> to 00:00:00 of the day <code>daysInThePast</code> days ago and the
     * <code>dateTo</code> to today 23:59:59.
     *
     * @param daysInThePast
     *         The number of days in the past.
     */
    protected void setDateDaysInThePast(int daysInThePast) {
        setDateDaysInThePast(daysInThePast, true);
    }

    /**
     * Set the date-object to today 00:00:00 for the <code>dateFrom</code> and today 23:59:59 for the <code>dateTo</code>.
     */
    protected void setDateToday() {
        setDateDaysInThePast(0);
    }

    /**
     * Set the date-object to yesterday 00:00:00 for the <code>dateFrom</code> and yesterday 23:59:59 for the <code>dateTo</code>.
     */
    protected void setDateYesterday() {
        // Both ends are built from the same day one day back, giving a single full day.
        final Date todayDateFrom = createDateDaysInThePast(1);
        final Date todayDateTo = createDateDaysInThePast(1);
        setDateTimeToMorning(todayDateFrom);
        setDateTimeToNight(todayDateTo);
        setDates(todayDateFrom, todayDateTo, true, true);
    }

    /**
     * Set the date-object to yesterday 00:00:00 for the <code>dateFrom</code> and today 23:59:59 for the <code>dateTo</code>.
     */
    protected void setDateTodayAndYesterday() {
        setDateDaysInThePast(1);
    }

    /**
     * Set the <code>dateFrom</code> to <code>hoursInThePast</code> hours ago and the <code>dateTo</code> to now.
     *
     * @param hoursInThePast
     *         The number of hours in the past.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    protected void setDateHoursInThePast(int hoursInThePast, boolean forceFireValueChangeEvent) {
        final Date todayDateFrom = createDateHoursInThePast(hoursInThePast);
        final Date todayDateTo = new Date();
        setDates(todayDateFrom, todayDateTo, true, forceFireValueChangeEvent);
    }

    /**
     * Set the <code>dateFrom</code> to <code>hoursInThePast</code> hours ago and the <code>dateTo</code> to now.
     *
     * @param hoursInThePast
     *         The number of hours in the past.
     */
    protected void setDateHoursInThePast(int hoursInThePast) {
        setDateHoursInThePast(hoursInThePast, true);
    }

    /**
     * Set the <code>dateFrom</code> to <code>minutesInThePast</code> minutes ago and the <code>dateTo</code> to now.
     *
     * @param minutesInThePast
     *         The number of minutes in the past.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    protected void setDateMinutesInThePast(int minutesInThePast, boolean forceFireValueChangeEvent) {
        final Date todayDateFrom = createDateMinutesInThePast(minutesInThePast);
        final Date todayDateTo = new Date();
        setDates(todayDateFrom, todayDateTo, true, forceFireValueChangeEvent);
    }

    /**
     * Set the <code>dateFrom</code> to <code>minutesInThePast</code> minutes ago and the <code>dateTo</code> to now.
     *
     * @param minutesInThePast
     *         The number of minutes in the past.
     */
    protected void setDateMinutesInThePast(int minutesInThePast) {
        setDateMinutesInThePast(minutesInThePast, true);
    }

    /**
     * Set the time of the given date object to 00:00:00.
     *
     * @param date
     *         The Date-object to modify.
     */
    @SuppressWarnings("deprecation")
    protected void setDateTimeToMorning(final Date date) {
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
    }

    /**
     * Set the time of the given date object to 23:59:59.
     *
     * @param date
     *         The Date-object to modify.
     */
    @SuppressWarnings("deprecation")
    protected void setDateTimeToNight(final Date date) {
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
    }

    /**
     * Signals that the dates have been changed, which means a new search will be started.
     *
     * @param allowIssueChange
     *         If <code>true</code> a new search will be started, given that the dates have changed
     * @param forceIssueChange
     *         If <code>true</code> a new search will be started independent of the <code>allowIssueChange</code> value
     */
    protected void dateChanged(final boolean allowIssueChange, final boolean forceIssueChange) {

        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-dateChanged-allowIssueChange: " + allowIssueChange);

        // ########################################
        // * check if one of the dates have been
        // * changed
        // ########################################
        boolean valuesHaveChanged = false;
        // The view's dates are compared with the last recorded pair, and either may be null. The
        // old values start as null, so the first call after construction counts as a change
        // whenever the view holds a date.
        if (!datesEqual(getDateFrom(), dateFromOld) || !datesEqual(getDateTo(), dateToOld)) {
            valuesHaveChanged = true;
            // The old pair is updated whenever the dates differ, even if no event is issued below.
            // A later call with the same dates and allowIssueChange true will therefore not fire.
            dateFromOld = getDateFrom();
            dateToOld = getDateTo();
        }

        // issue changes if forced or allowed and dates have changed
        boolean issueChange = forceIssueChange || valuesHaveChanged && allowIssueChange;
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-dateChanged-forced: " + forceIssueChange);
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-dateChanged-allowed: " + allowIssueChange);
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-dateChanged-datesHaveChanged: " + valuesHaveChanged);
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-dateChanged-result: " + issueChange);

        // && binds tighter than ||, so a forced change always fires, while an allowed one fires
        // only if the dates actually changed.
        if (issueChange) {
            SpiritGwtApplicationAccess.get().log().debug("==============================================");
            SpiritGwtApplicationAccess.get().log().debug("DateFrom: " + getDateFrom());
            SpiritGwtApplicationAccess.get().log().debug("DateTo: " + getDateTo());
            SpiritGwtApplicationAccess.get().log().debug("==============================================");
            SpiritGwtApplicationAccess.get().log().debug("==============================================");
            // These show the fixed machine pattern from formatDate, not the display format.
            SpiritGwtApplicationAccess.get().log().debug("DateFromArray: " + getDates()[0]);
            SpiritGwtApplicationAccess.get().log().debug("DateToArray: " + getDates()[1]);
            SpiritGwtApplicationAccess.get().log().debug("==============================================");

            if (valueChangeHandlerDates != null) {
                // The handler gets a null event and must read the new range from this panel, for
                // example through getDates, rather than from the event.
                valueChangeHandlerDates.onValueChange(null);
            }
        }
    }

    /**
     * Compare two dates, either of which may be null.
     */
    private static boolean datesEqual(final Date first, final Date second) {
        return first == null ? second == null : first.equals(second);
    }

    // ########################################################################
    // * Synchronize Segments Section
    // ########################################################################
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSynchronizeSegments() {
        return view.isSynchronizeSegments();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSynchronizeSegments(final boolean synchronizeSegments, final boolean allowFireValueChangeEvent) {
        // Firing is delegated to the view, and the change detection in synchronizeSegmentsChanged
        // is not used on this path.
        view.setSynchronizeSegments(synchronizeSegments, allowFireValueChangeEvent);
    }

    /**
     * Signal that the synchronize segments value has been changed.
     *
     * @param allowIssueChange
     *         If true a new search will be started given that the state of synchronize segments has changed
     */
    protected void synchronizeSegmentsChanged(final boolean allowIssueChange) {

        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-synchronizeSegmentsChanged-issueChange: " + allowIssueChange);

        // ########################################
        // * check if the synchronize segments value
        // * has been changed
        // ########################################
        boolean valuesHaveChanged = false;
        // The old value starts as false, so the first call with the switch on counts as a change.
        if (isSynchronizeSegments() != isSynchronizeSegmentsOld) {
            valuesHaveChanged = true;
            isSynchronizeSegmentsOld = isSynchronizeSegments();
        }
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-synchronizeSegmentsChanged-valuesHaveChanged: " + valuesHaveChanged);
        SpiritGwtApplicationAccess.get().log().debug("FilterDatePanelComposite-synchronizeSegmentsChanged: "
                        + (valuesHaveChanged && allowIssueChange));

        // Unlike dateChanged, there is no force option here: the handler fires only on an actual
        // change that is also allowed.
        if (valuesHaveChanged && allowIssueChange) {
            SpiritGwtApplicationAccess.get().log().debug("==============================================");
            SpiritGwtApplicationAccess.get().log().debug("SynchronizeSegmentsChanged: " + isSynchronizeSegments());
            SpiritGwtApplicationAccess.get().log().debug("==============================================");

            if (valueChangeHandlerSynchronizeSegments != null) {
                // As with the date handler, the event passed is null.
                valueChangeHandlerSynchronizeSegments.onValueChange(null);
            }
        }
    }

    /**
     * This interface has to be implemented by all implementations of the {@link FilterDatePanelComposite} view.
     */
    public interface FilterDatePanelCompositeView extends SpiritCompositeView<FilterDatePanelComposite>, FilterDatePanel {

    }
}
