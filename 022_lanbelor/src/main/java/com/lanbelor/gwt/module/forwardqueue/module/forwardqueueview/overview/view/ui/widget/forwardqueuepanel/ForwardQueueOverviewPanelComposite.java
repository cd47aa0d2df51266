/*
 * MVP presenter for the overview panel. It turns a map of group name to DTO list into
 * ForwardQueueOverviewGroupImpl widgets and hands them to its view. It also sends each status
 * request (empty, no results, failed, loading) to the view after clearing it. The no-argument
 * constructor creates ForwardQueueOverviewPanelCompositeViewImpl as the view. The click handler is
 * stored here and copied into each group when the groups are built.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewItemCellWidget.FQGroupClickHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * class <b>ForwardQueueOverviewPanelComposite</b>.<br>
 * <br>
 * A MVP composite for ForwardQueuePanel 
 * 
 */
public class ForwardQueueOverviewPanelComposite extends SpiritWidgetComposite<ForwardQueueOverviewPanelComposite.ForwardQueueOverviewPanelCompositeView> implements ForwardQueueOverviewPanel{

    /**
     * Everything the presenter needs from the view; any implementation can be passed to the
     * one-argument constructor in place of the default.
     */
    public interface ForwardQueueOverviewPanelCompositeView extends SpiritCompositeView<ForwardQueueOverviewPanelComposite> {
    	
    	/**
    	 * Add a ForwardQueueOverviewGroup in ForwardQueuePanel 
    	 * @param forwardQueueGroup
    	 */
        public void addForwardQueueOverviewGroup(ForwardQueueOverviewGroupImpl forwardQueueGroup);
        
        /**
         * Clears the ForwardQueueOverviewPanel
         */
        public void clearPanel();
        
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

    /**
     * Copied into the groups at build time, so setClickHandlerFqGroupBox must be called before
     * setForwardQueueOverviewItems; groups already shown keep the handler they were built with.
     */
    private FQGroupClickHandler clickHandler;

    /**
     * Constructor.
     */
    public ForwardQueueOverviewPanelComposite(){
        this(new ForwardQueueOverviewPanelCompositeViewImpl());
    }

    /**
     * Constructor.
     */
    public ForwardQueueOverviewPanelComposite(ForwardQueueOverviewPanelCompositeView view){
        super(view);
    }

    /**
     * Sets ForwardQueueOverviewItems.
     * 
     * @param forwardQueueOverviewGroups HashMap
     */
    @Override
    public void setForwardQueueOverviewItems(HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups){

        SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueOverviewItems");

        // Cleared first so old groups or a status message never sit next to the new data.
        view.clearPanel();

        // A null map fails here; an empty one shows "No results found" instead of groups.
        if(forwardQueueOverviewGroups.size() > 0){
            //Creates Forward Queue Overview Groups.
            Set<String> groupNames = forwardQueueOverviewGroups.keySet();
            // Groups appear in the map's key iteration order, which a HashMap does not tie to
            // insertion or name order; keys "B" then "A" may show in either order.
            for(String currentGroupName : groupNames){
                view.addForwardQueueOverviewGroup(new ForwardQueueOverviewGroupImpl(currentGroupName, forwardQueueOverviewGroups.get(currentGroupName), clickHandler));

            }
        }
        else{
        	view.showDataStatusNoResult();
        }    
    }

    @Override
    public void setClickHandlerFqGroupBox(FQGroupClickHandler clickHandler) {
    	SpiritGwtApplicationAccess.get().log().trace("SetClickHandlerFqGroupBox");
        this.clickHandler = clickHandler;
	}
    
    @Override
	public void clearForwardQueuePanel() {
		// Clearing is shown to the user as the "Empty" status, not as a blank panel.
		showDataStatusEmpty();
	}
    
    @Override
    public void showDataStatusEmpty() {
    	view.clearPanel();
    	view.showDataStatusEmpty();
    }

    @Override
    public void showDataStatusNoResult() {
    	view.clearPanel();
    	view.showDataStatusNoResult();
    }

    @Override
    public void showDataStatusFailed() {
    	view.clearPanel();
    	view.showDataStatusFailed();
    }

    @Override
    public void showLoadingIndicator() {
    	view.clearPanel();
    	view.showLoadingIndicator();
    }
}
