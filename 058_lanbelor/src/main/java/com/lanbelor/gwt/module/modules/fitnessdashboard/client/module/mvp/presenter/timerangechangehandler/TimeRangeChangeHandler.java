/*
 * Contract for reacting to a time-range selection given as a string.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.timerangechangehandler;

public interface TimeRangeChangeHandler
{

    public void onTimeRangeChange(String timeRange);
}
