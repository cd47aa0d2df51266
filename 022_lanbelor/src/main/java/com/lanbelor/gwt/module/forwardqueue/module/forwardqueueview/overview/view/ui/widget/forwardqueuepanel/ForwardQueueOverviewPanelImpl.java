/*
 * Composite variant of the overview panel that builds group widgets directly into its own UiBinder
 * FlowPanel, with no separate view. setForwardQueueOverviewItems clears the panel and adds one
 * ForwardQueueOverviewGroupImpl per map key. The click handler is copied into each group at that
 * moment, so it has to be set before the items.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewItemCellWidget.FQGroupClickHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * class <b>ForwardQueueOverviewPanelImpl</b>.<br>
 * <br>
 * 
 */
public class ForwardQueueOverviewPanelImpl extends Composite implements ForwardQueueOverviewPanel {

	interface ForwardQueueOverviewPanelImplUiBinder extends UiBinder<Widget, ForwardQueueOverviewPanelImpl> {
	}

	private static ForwardQueueOverviewPanelImplUiBinder uiBinder = GWT.create(ForwardQueueOverviewPanelImplUiBinder.class);

	@UiField protected FlowPanel layoutPanel;

	/**
	 * Read only when groups are built; changing it later does not reach groups already shown.
	 */
	private FQGroupClickHandler clickHandler;

	/**
	 * Constructor.
	 */
	public ForwardQueueOverviewPanelImpl(){
		// Initialize widget.
		initWidget(uiBinder.createAndBindUi(this));
	}

	/**
	 * Sets click handler FQGroupBoxWidget.
	 * 
	 * @param clickHandler
	 */
	@Override
	public void setClickHandlerFqGroupBox(FQGroupClickHandler clickHandler){
		SpiritGwtApplicationAccess.get().log().trace("SetClickHandlerFqGroupBox");
		this.clickHandler = clickHandler;
	}

	/**
	 * Sets ForwardQueueOverviewItems.
	 * 
	 * @param forwardQueueOverviewGroups HashMap
	 */
	@Override
	public void setForwardQueueOverviewItems(HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups){

		SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueOverviewItems");

			// Old groups are removed before the new ones are added. An empty map leaves the panel
			// blank, since this class shows no "No results found" text; a null map fails at
			// keySet.
			layoutPanel.clear();

			//Creates Forward Queue Overview Groups.
			Set<String> groupNames = forwardQueueOverviewGroups.keySet();
			for(String currentGroupName : groupNames){
				// Group order follows the HashMap's key iteration order, not insertion or name
				// order.
				layoutPanel.add(new ForwardQueueOverviewGroupImpl(currentGroupName, forwardQueueOverviewGroups.get(currentGroupName), clickHandler));

			}
	}

	@Override
	public void clearForwardQueuePanel() {
		
	}

	@Override
	public void showDataStatusEmpty() {
		
	}

	@Override
	public void showDataStatusNoResult() {
		
	}

	@Override
	public void showDataStatusFailed() {
		
	}

	@Override
	public void showLoadingIndicator() {
		
	}
	
	

}
