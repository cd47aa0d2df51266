/*
 * Builds one titled group of forward queue entries. The constructor stores the group name, binds
 * the UiBinder template, then creates one ForwardQueueOverviewItemCellWidget per DTO and appends
 * it to the bound panel in list order. Every item in the group gets the same click handler and
 * group name.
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

import java.util.List;

/**
 * class <b>ForwardQueueOverviewGroupImpl</b>.<br>
 * <br>
 * 
 */
public class ForwardQueueOverviewGroupImpl extends Composite implements ForwardQueueOverviewGroup
{
    interface ForwardQueueOverviewGroupImplUiBinder extends UiBinder<Widget, ForwardQueueOverviewGroupImpl> {
    }

    private static ForwardQueueOverviewGroupImplUiBinder uiBinder = GWT.create(ForwardQueueOverviewGroupImplUiBinder.class);

    @UiField protected FlowPanel panel;

    /**
     * The template is given this value rather than creating it, so the field must hold its value
     * before createAndBindUi runs.
     */
    @UiField(provided=true) protected String groupName;

    /**
     * Constructor.
     */
    public ForwardQueueOverviewGroupImpl(String groupName, List<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos, FQGroupClickHandler clickHandler){

        // Assigned before binding because the template reads provided fields while it is created;
        // moving this below initWidget would bind a null name.
        this.groupName = groupName;

        initWidget(uiBinder.createAndBindUi(this));

        // Runs after initWidget because the panel field is only filled in by createAndBindUi. An
        // empty list leaves the group with its title and no items.
        createForwardQueueOverviewGroups(groupName, forwardQueueOverviewClientDtos, clickHandler);
    }

    /**
     * Creates Forward Queue Overview Groups.
     * 
     * @param groupName
     * @param forwardQueueOverviewClientDtos
     * @param clickHandler
     */
    protected void createForwardQueueOverviewGroups(String groupName, List<ForwardQueueOverviewClientDto> forwardQueueOverviewClientDtos, FQGroupClickHandler clickHandler){

        SpiritGwtApplicationAccess.get().log().trace("CreateForwardQueueOverviewGroups");

        // A null handler is passed on as is; the item widget checks for null when a click arrives.
        for(ForwardQueueOverviewClientDto currentForwardQueueOverviewClientDto : forwardQueueOverviewClientDtos){
            //Create Forward Queue Overview Item Cell Widget.
            ForwardQueueOverviewItemCellWidget forwardQueueOverviewItemCellWidget =  new ForwardQueueOverviewItemCellWidget(currentForwardQueueOverviewClientDto, groupName);

            //Set click handler.
            forwardQueueOverviewItemCellWidget.setFqClickHandler(clickHandler);

            // Add forward queue overview item cell widget.
            panel.add(forwardQueueOverviewItemCellWidget);
        }
    }
}
