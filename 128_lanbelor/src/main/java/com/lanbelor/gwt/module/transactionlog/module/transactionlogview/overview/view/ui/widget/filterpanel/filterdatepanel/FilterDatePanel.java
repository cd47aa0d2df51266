package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdatepanel;

import com.google.gwt.event.logical.shared.ValueChangeHandler;

import java.util.Date;

/**
 * Provides public methods to control and/or listen to a date filter panel.
 */
public interface FilterDatePanel {

    /**
     * Set the dates.
     *
     * @param dateFrom             From date to set.
     * @param dateTo               To date to set.
     * @param allowFireValueChangeEvent
     *         If true the value change handler is fired.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    void setDates(Date dateFrom, Date dateTo, boolean allowFireValueChangeEvent, boolean forceFireValueChangeEvent);

    /**
     * Set the from date.
     *
     * @param dateFrom              From date to set.
     * @param allowFireValueChangeEvent
     *         If true the value change handler is fired.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    void setDateFrom(Date dateFrom, boolean allowFireValueChangeEvent, boolean forceFireValueChangeEvent);

    /**
     * Set the to date.
     *
     * @param dateTo                To date to set.
     * @param allowFireValueChangeEvent
     *         If true the value change handler is fired.
     * @param forceFireValueChangeEvent
     *         If true the value change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    void setDateTo(Date dateTo, boolean allowFireValueChangeEvent, boolean forceFireValueChangeEvent);

    /**
     * Get the from date.
     *
     * @return The from date.
     */
    Date getDateFrom();

    /**
     * Get the to date.
     *
     * @return The to date.
     */
    Date getDateTo();

    /**
     * Get the dates.
     * <ul>
     * <li>index <code>0</code>:  The from date.
     * <li>index <code>1</code>:  The To date.
     * </ul>
     *
     * @return The dates.
     */
    String[] getDates();

    /**
     * Get the from date as string.
     * @return The from date as string.
     */
    String getDateFromAsString();

    /**
     * Get the to date as string.
     * @return The to date as string.
     */
    String getDateToAsString();

    /**
     * Set the value change handler.
     *
     * @param valueChangeHandler The value change handler to set.
     */
    void setValueChangeHandler(ValueChangeHandler<String> valueChangeHandler);

    /**
     * Set the date format.
     *
     * @param format The date format to set.
     * @throws IllegalArgumentException If the date format is <code>null</code> or empty.
     */
    void setDateFormat(String format);

    /**
     * Return if the segments should or will be synchronized.
     *
     * @return <code>true</code> if the segments should or will be synchronized.<br>
     * <code>false</code> if not.
     */
    boolean isSynchronizeSegments();

    /**
     * Set if the segments should or will be synchronized.
     *
     * @param synchronizeSegments If <code>true</code> the segments will be synchronized.
     * @param allowFireValueChangeEvent
     *         If true the value change handler is fired.
     */
    void setSynchronizeSegments(boolean synchronizeSegments, boolean allowFireValueChangeEvent);

    /**
     * Set the value change handler for synchronize segments.
     *
     * @param valueChangeHandler The value change handler to set.
     */
    void setValueChangeHandlerSynchronizeSegments(ValueChangeHandler<Boolean> valueChangeHandler);

}
