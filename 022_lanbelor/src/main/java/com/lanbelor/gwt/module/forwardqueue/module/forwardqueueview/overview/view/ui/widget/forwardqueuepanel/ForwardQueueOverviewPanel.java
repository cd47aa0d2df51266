package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewItemCellWidget.FQGroupClickHandler;

import java.util.HashMap;
import java.util.List;

/**
 * interface <b>ForwardQueueOverviewPanel</b>.<br>
 * <br>
 * A Forward Queue Overview Panel.
 * 
 */
public interface ForwardQueueOverviewPanel {

    /**
     * Sets Forward Queue Overview Items.
     * 
     * @param forwardQueueOverviewGroups HashMap
     */
    public void setForwardQueueOverviewItems(HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups);

    /**
     * Sets click handler FQGroupeBoxWidget.
     * 
     * @param clickHandler
     */
    public void setClickHandlerFqGroupBox(FQGroupClickHandler clickHandler);

    /**
     * Clears the forward queue panel.
     *
     */
    public void clearForwardQueuePanel();

    /**
     * Show 'Empty'.
     * 
     */
    public void showDataStatusEmpty();

    /**
     * Show 'No results found'.
     * 
     */
    public void showDataStatusNoResult();

    /**
     * Shows 'Query failed'.
     * 
     */
    public void showDataStatusFailed();
    
    /**
     * Shows Loading Indicator 
     */
    public void showLoadingIndicator();
}
