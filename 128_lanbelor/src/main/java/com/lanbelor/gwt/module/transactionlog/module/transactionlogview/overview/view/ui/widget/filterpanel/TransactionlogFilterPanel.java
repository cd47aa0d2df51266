package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides public methods to control and/or listen to the transactionlog filter panel.
 */
public interface TransactionlogFilterPanel extends IsWidget
{

    /**
     * Get active distinct field and values selected by the user
     * @return
     */
    List<DistinctField> getActiveDistinctFields();

    /**
     * Sets the values of the distinct filter panel. If no distinct values panel is open, a new panel
     * for the given field will be created and opened
     * @param values
     *      distinct values
     * @param hasPrimarySearch
     *      flag if primary search is activated or not
     */
    void setDistinctFilterValues(List<STLDistinct> values, boolean hasPrimarySearch);

    /**
     * Get the selected distinct values.
     *
     * @return The selected distinct values.
     */
    List<STLDistinct> getSelectedDistinctFilterValues();

    /**
     * Get the selected distinct values.
     *
     * @param reverse <code>true</code> to retrieve unselected values instead.
     * @return The selected distinct values.
     */
    List<STLDistinct> getSelectedDistinctFilterValues(boolean reverse);

    /**
     * Clear all selections in the distinct filter panel.
     */
    void clearSelectedDistinctFilterValues();

    /**
     * Clear distinct filter panel.
     */
    void clearDistinctFilterValues();

    /**
     * Clear the id field.
     * @param allowFireChangeEvent If true the change handler is fired.
     */
    void clearId(boolean allowFireChangeEvent);

    /**
     * Clear the text field.
     *
     * @param allowFireChangeEvent If true the change handler is fired.
     */
    void clearText(boolean allowFireChangeEvent);

    /**
     * Clear the text field and the id field
     * @param allowFireChangeEvent  If true the change handler is fired.
     */
    void clearTextAndId(boolean allowFireChangeEvent);

    /**
     * Get the selected segments.
     *
     * @return The list of selected segments.
     */
    List<STLSegmentInfo> getSelectedSegmentInfos();

    /**
     * Set the selected segments.
     *
     * @param segmentInfos             list of segments to set
     * @param allowFireChangeEvent     If true the change handler is fired.
     * @param forceFireChangeEvent
     *         If true the change handler is fired, independent of the "allowFireChangeEvent" value.
     */
    void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfos,
            boolean allowFireChangeEvent, boolean forceFireChangeEvent);

    /**
     * Get the selected splits.
     *
     * @return The list of selected splits.
     */
    List<STLIndexSplit> getSelectedIndexSplits();

    /**
     * Get the index split logic.
     *
     * @return The index split logic.
     */
    String getIndexSplitLogic();

    /**
     * Set the index segment list to the given index splits.
     *
     * @param indexSplits     Input list which creates the segment list.
     */
    void setIndexSegmentTreeInput(List<STLIndexSplit> indexSplits);

    /**
     * The list of possible indexSplitLogic values for the segment selection tree.
     *
     * @param indexSplitLogics List of indexSplitLogic values.
     */
    void setIndexSplitLogics(List<String> indexSplitLogics);

    // ########################################################################
    // * Handler Section
    // ########################################################################
    /**
     * Sets the click handler for the query button.
     *
     * @param clickHandler
     *         The click handler to set.
     */
    void setClickHandlerButtonQuery(ClickHandler clickHandler);

    /**
     * Sets the click handler for the reset filter values button.
     *
     * @param clickHandler
     *         The click handler to set.
     */
    void setClickHandlerButtonResetFilterValues(
            ClickHandler clickHandler);

    /**
     * Sets the click handler for the refresh segment button.
     *
     * @param clickHandler
     *         The click handler to set.
     */
    void setClickHandlerButtonRefreshIndexSegments(
            ClickHandler clickHandler);

    /**
     * Sets the click handler for the query segment button.
     *
     * @param clickHandler
     *         The click handler to set.
     */
    void setClickHandlerButtonQueryIndexSegments(
            ClickHandler clickHandler);

    /**
     * Set the change handler for the selected segments.
     *
     * @param segmentsChangeHandler
     *         The change handler to set.
     */
    void setIndexSegmentsChangeHandler(
            TransactionlogFilterPanelImpl.IndexSegmentsChangeHandler segmentsChangeHandler);

    /**
     * Set the date change handler for the selected dates.
     *
     * @param dateChangeHandler
     *         The change handler to set.
     */
    void setDateChangeHandler(
            TransactionlogFilterPanelImpl.DateChangeHandler dateChangeHandler);

    /**
     * Sets the handler which is called when the user selects a value in one of the distinct filter dropDownFields
     *
     * @param changeHandler The change handler to set.
     */
    void setDistinctFilterChangeHandler(
            TransactionlogFilterPanelImpl.DistinctFilterChangeHandler changeHandler);

    // ########################################################################
    // * Date Section
    // ########################################################################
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
     * Set the date.
     *
     * @param dateFrom     From date to set.
     * @param dateTo       To date to set.
     * @param allowFireChangeEvent
     *         If true the change handler is fired.
     */
    void setDates(Date dateFrom, Date dateTo, boolean allowFireChangeEvent);

    /**
     * Set the from date.
     *
     * @param dateFrom          From date to set.
     * @param allowFireChangeEvent
     *         If true the change handler is fired.
     */
    void setDateFrom(Date dateFrom, boolean allowFireChangeEvent);

    /**
     * Set the to date.
     *
     * @param dateTo            To date to set.
     * @param allowFireChangeEvent
     *         If true the change handler is fired.
     */
    void setDateTo(Date dateTo, boolean allowFireChangeEvent);

    // ########################################################################
    // * Index Text Field Section
    // ########################################################################
    /**
     * Get the index text.
     *
     * @return The index text contained in the text area.
     */
    String getIndexText();

    /**
     * Set the index text.
     *
     * @param indexText         The index text to set.
     * @param allowFireChangeEvent
     *         If true the change handler is fired.
     */
    void setIndexText(String indexText, boolean allowFireChangeEvent);

    /**
     * Get the index id.
     *
     * @return The index id contained in the text field.
     */
    String getIndexId();

    /**
     * Set the index id.
     *
     * @param indexId           The id to set.
     * @param allowFireChangeEvent
     *         If true the change handler is fired.
     */
    void setIndexId(String indexId, boolean allowFireChangeEvent);

    /**
     * Return if setting the state and then changing views queries the overview automatically.
     *
     * @return <code>true</code> if the overview should be queried automatically.
     */
    boolean isAutoQueryOverview();

    /**
     * Add key up handler to the refresh index text and id panel.
     *
     * @param keyUpHandler keyUpHandler
     */
    void setKeyUpHandlerTextAndIdPanel(KeyUpHandler keyUpHandler);

    /**
     * Add click handler to the accept button of the refresh index text and id panel.
     *
     * @param clickHandler clickHandler
     */
    void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler);

    /**
     * Add click handler to the reset button of the refresh index text and id panel.
     *
     * @param clickHandler clickHandler
     */
    void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler);

    /**
     * Set the distinct fields used for dropDown-fields in the filter panel
     */
    void setDistinctFields(ArrayList<String[]> fields);

    /**
     * Add a change handler to distinct values list box.
     *
     * @param changeHandler The change handler to add.
     */
    void addChangeHandlerFilterPresetPanelDistinctValuesListBox(
            ChangeHandler changeHandler);

    /**
     * Add a click handler to the minimize button of the distinct values preset panel.
     *
     * @param clickHandler The click handler to add.
     */
    void addClickHanderFilterPresetPanelDistinctValuesMinimizeButton(
            ClickHandler clickHandler);

    /**
     * Add a click handler to the maximize button of the distinct values preset panel.
     *
     * @param clickHandler The click handler to add.
     */
    void addClickHanderFilterPresetPanelDistinctValuesMaximizeButton(
            ClickHandler clickHandler);

    /**
     * Add a click handler to the close button of the distinct values preset panel.
     *
     * @param clickHandler The click handler to add.
     */
    void addClickHanderFilterPresetPanelDistinctValuesCloseButton(ClickHandler clickHandler);

    /**
     * Check if there is a selected preset distinct value.
     *
     * @return <code>true</code> if there is any selected value.
     */
    boolean isPresetDistinctValuesSelected();

    /**
     * Add a change handler to the list of available STL endpoints.
     *
     * @param changeHandler The change handler to add.
     */
    void addEndpointSelectionChangeHandler(ChangeHandler changeHandler);

    /**
     * Get the URL of the currently selected STL endpoint.
     *
     * @return The URL of the selected STL endpoint.
     */
    WSE getSelectedEndpointUrl();

    /**
     * Show index segment empty status message.
     */
    void showIndexSegmentDataStatusEmpty();

    /**
     * Show index segment no result status message.
     */
    void showIndexSegmentDataStatusNoResult();

    /**
     * Show index segment failed status message.
     */
    void showIndexSegmentDataStatusFailed();

    /**
     * Show index segment loading state.
     */
    void showIndexSegmentLoadingState();

    /**
     * Display the name and url of the endpoint.
     *
     * @param name    The name of the endpoint.
     * @param address The address.
     */
    void displayStlEndpoint(String name, String address);

    /**
     * Set the handler for the "save preset" action in the presets panel for distinct fields.
     *
     * @param savePresetHandler The handler to set.
     */
    void setHandlerFilterPresetPanelDistinctFieldsSave(ActionHandler<List<String>> savePresetHandler);

    /**
     * Add the given preset distinct fields to the preset container.
     *
     * @param presetDistinctFields      The fields to add.
     * @param overwriteExistingPresets  The flag whether existing presets should be removed before the new values are added.
     */
    void addPresetDistinctFields(List<String> presetDistinctFields, boolean overwriteExistingPresets);

    /**
     * Add the given preset distinct field to the preset container.
     *
     * @param presetDistinctField      The field to add.
     * @param overwriteExistingPresets The flag whether existing presets should be removed before the new values are added.
     */
    void addPresetDistinctFields(String presetDistinctField, boolean overwriteExistingPresets);

    /**
     * apply the preselected field if set via initialLoad builder
     */
    void applyPresetDistinctFieldInitial();

    /**
     * Add the given preset distinct value to the preset container.
     *
     * @param presetDistinctValue      The value to add.
     * @param allowFireValueChangeEvent If true the value change handler is fired.
     * @param forceFireValueChangeEvent If true the value change handler is fired, independent of the "allowFireValueChangeEvent" value.
     */
    void addPresetDistinctValues(STLDistinctPresetItem presetDistinctValue, boolean allowFireValueChangeEvent, boolean forceFireValueChangeEvent);

    /**
     * Set the handler for the "save preset" action in the presets panel for distinct values.
     *
     * @param savePresetHandler The handler to set.
     */
    void setHandlerFilterPresetPanelDistinctValuesSave(ActionHandler<List<STLDistinctPresetItem>> savePresetHandler);

    /**
     * Shows the partial errors of the index segments panel.
     *
     * @param header
     *         The header to show.
     * @param message
     *         The message to show.
     * @param detailMessage
     *         The detailed message.
     */
    void showPartialErrorsLoadIndexSegments(String header, String message, String detailMessage);

    /**
     * Resets the partial errors of the index segments panel.
     */
    void resetPartialErrorsLoadIndexSegments();

    /**
     * Shows the partial errors of the distinct values panel.
     *
     * @param header
     *         The header to show.
     * @param message
     *         The message to show.
     * @param detailMessage
     *         The detailed message.
     */
    void showPartialErrorsLoadDistinctValues(String header, String message, String detailMessage);

    /**
     * Resets the partial errors of the distinct values panel.
     */
    void resetPartialErrorsLoadDistinctValues();

    /**
     * Shows the partial errors of the query overview panel.
     *
     * @param header
     *         The header to show.
     * @param message
     *         The message to show.
     * @param detailMessage
     *         The detailed message.
     */
    void showPartialErrorsQueryOverview(String header, String message, String detailMessage);

    /**
     * Resets the partial errors of the query overview panel.
     */
    void resetPartialErrorsQueryOverview();

    /**
     * Resets the partial errors of all filter panels.
     */
    void resetPartialErrorsAll();

    /**
     * Disable {@code Distinct Filter Value} panel.
     */
    void disableFilterPanelsDistinctValuesListBox();

    /**
     * Enable {@code Distinct Filter Value} panel.
     */
    void enableFilterPanelsDistinctValuesListBox();

}
