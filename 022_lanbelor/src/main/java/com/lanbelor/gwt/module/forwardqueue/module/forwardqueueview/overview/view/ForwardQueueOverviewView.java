package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * Contract between the overview presenter and its UI. Group-by and filter choices travel as the
 * plain text of list-box entries, so the presenter compares strings. The items map is keyed by
 * group name, and each value holds that group's entries. setSelectedFilterValue returns false and
 * keeps the current choice when the value is absent.
 */
public interface ForwardQueueOverviewView
        extends
        View<ForwardQueueOverviewPresenter> {


    /**
     * Provides a list of the contents of all groups according to the group name (map key)
     */
    public void setForwardQueueOverviewItems(HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups);

    /**
     * Returns the currently selected Group by Value for UI listbox
     */
    String getSelectedGroupByValue();

    /**
     * Sets the Group by Field Name Values
     */
    void setGroupByValues(List<String> groupByValues);

    /**
     * Clears all items from the Group By drop-down listbox
     */
    void clearGroupByValues();


    /**
     * Returns the selected filter value for UI listbox
     */
    String getSelectedFilterValue();

    /**
     * Sets the possible values to be filtered
     */
    void setFilterValues(List<String> filterValues);

    /**
     * Clears all items from the Filter Value drop-down listbox
     */
    void clearFilterValues();

    /**
     * Set the filter value for UI listbox if found in the filter values
     *
     * @return - Returns whether the filter value was found and set.
     */
    boolean setSelectedFilterValue(String filterValue);

    /**
     * Clears the Forward Queue Panel
     */
    void clearForwardQueuePanel();

    /**
     * Display when the data is empty
     */
    void showDataStatusEmpty();

    /**
     * Display when there is no data to show
     */
    void showDataStatusNoResult();

    /**
     * Display when data pull fails
     */
    void showDataStatusFailed();


    /**
     * Display when data is loading
     */
    void showLoadingIndicator();
}
