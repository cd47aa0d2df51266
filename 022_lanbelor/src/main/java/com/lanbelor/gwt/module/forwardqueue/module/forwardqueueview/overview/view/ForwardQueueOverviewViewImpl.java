/*
 * Builds the forward queue overview screen from its UiBinder template and relays user actions to
 * the overview presenter: changing the group-by or filter list box calls group() or applyFilter(),
 * the refresh button calls queueOverviewQuery(), and clicking a group box hands that group's DTO
 * to the granular presenter and then switches to it with a history token. The presenter pushes
 * data back through the setters, which refill the two list boxes or pass grouped items and status
 * displays on to the overview panel. The widgets exist only once initializeInternal has bound the
 * template, so every other method depends on it having run. The filter methods keep the NO_FILTER
 * placeholder as the first item, which getSelectedFilterValue reports as null and
 * setSelectedFilterValue will not select.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.ForwardQueueGranularModule;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor.ForwardQueueOverviewFields;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewItemCellWidget;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel.ForwardQueueOverviewPanel;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

import java.util.HashMap;
import java.util.List;

public class ForwardQueueOverviewViewImpl
        extends ViewResizeBase<ForwardQueueOverviewPresenter, ClientBundle>
        implements ForwardQueueOverviewView {

    private static ForwardQueueOverviewViewImplUiBinder uiBinder = GWT.create(ForwardQueueOverviewViewImplUiBinder.class);

    @UiField
    protected SimpleLayoutPanel layoutPanel;

    @UiField
    protected ForwardQueueOverviewPanel forwardQueueOverviewPanel;

    @UiField
    protected ListBox listBoxGroupBy;

    @UiField
    protected ListBox listBoxFilter;

    @UiField
    protected Button buttonRefreshForwardQueue;

    protected ForwardQueueGetConfigRsp moduleConfig;

    /**
     * Placeholder text for "no filter"; it sits at the top of the filter list and is turned into
     * null when read back.
     */
    public final String NO_FILTER = "NoFilter";


    /**
     * Only stores the config; building the widgets is left to initializeInternal.
     */
    public ForwardQueueOverviewViewImpl(ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig)
    {
        super(null, moduleContext);
        this.moduleConfig = moduleConfig;

    }

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        resources = super.resources;

        // Initialize the parent view.
        initWidget(uiBinder.createAndBindUi(this));

        //Add Change Handlers
        this.listBoxGroupBy.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                //Group by parameters have changed.
                ForwardQueueOverviewViewImpl.this.presenter.group();
            }
        });

        // Like the group-by handler, this passes no value along; the presenter receives only the
        // notification that the selection changed.
        this.listBoxFilter.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                //Filter Parameters have changed.
                ForwardQueueOverviewViewImpl.this.presenter.applyFilter();
            }
        });

        // Refresh re-runs the overview query through the presenter; the view itself keeps no copy
        // of the data.
        this.buttonRefreshForwardQueue.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                GWT.log("Refresh Overview View");
                ForwardQueueOverviewViewImpl.this.presenter.queueOverviewQuery();
            }
        });
        // A click on a group box carries that group's DTO, which is forwarded to the granular
        // module.
        this.forwardQueueOverviewPanel.setClickHandlerFqGroupBox(new ForwardQueueOverviewItemCellWidget.FQGroupClickHandler() {

            @Override
            public void click(final ForwardQueueOverviewClientDto value) {

                GWT.log("Change to Granular View");
                GWT.log(value.getForwardGroup());

                //Get Granular view presenter in async
                ForwardQueueGranularModule forwardQueueGranularModule = (ForwardQueueGranularModule)
                                                                                                    ((ForwardQueueOverviewPresenter)presenter).getModule().getModuleManager().getModule(ForwardQueueGranularModule.ID);

                // The granular presenter may be created asynchronously, so the DTO handoff and
                // navigation happen only inside onCreated.
                forwardQueueGranularModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>()
                {
                    @Override
                    public void onCreated(Presenter<?, ?> createdInstance)
                    {
                        ForwardQueueGranularPresenter granularPresenter = (ForwardQueueGranularPresenter)createdInstance;
                        granularPresenter.setForwardQueueOverviewClientDto(value);

                        // The DTO is set first because History.newItem fires the history change
                        // handlers at once, so whatever reacts to the granular module's token
                        // already finds the chosen group in place.
                        History.newItem(ForwardQueueGranularModule.ID);

                    }

                    @Override
                    public void onCreateFailed(Throwable reason)
                    {

                    }

                    @Override
                    public void onLoadStart()
                    {

                    }

                    @Override
                    public void onLoadFinished()
                    {

                    }
                });





            }
        });
        //Initialize
        this.listBoxGroupBy.addItem(ForwardQueueOverviewFields.ForwardGroup.name());
        this.listBoxGroupBy.addItem(ForwardQueueOverviewFields.Active.name());
        this.listBoxGroupBy.addItem(ForwardQueueOverviewFields.OrderStatus.name());
        this.listBoxGroupBy.addItem(ForwardQueueOverviewFields.Retry.name());
        this.listBoxGroupBy.addItem(ForwardQueueOverviewFields.ErrorStatus.name());

        // Seeds the filter list with only the placeholder; real filter values arrive later through
        // setFilterValues.
        this.listBoxFilter.addItem(this.NO_FILTER);


        // Tells the caller that initialization has finished, after the widgets, handlers and
        // initial items are ready.
        callback.onSuccess(true);
    }

    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    /**
     * Returns the text of the selected item, so after initialization this is one of the
     * ForwardQueueOverviewFields names, or whatever string setGroupByValues supplied last.
     */
    @Override
    public String getSelectedGroupByValue()
    {
        SpiritGwtApplicationAccess.get().log().trace("GetSelectedGroupByValue");

        return this.listBoxGroupBy.getItemText(this.listBoxGroupBy.getSelectedIndex());

    }

    /**
     * Replaces the whole list with the given values, in order; unlike the filter list no
     * placeholder is added, so an empty list leaves the box with no items.
     */
    @Override
    public void setGroupByValues(List<String> groupByValues)
    {
        SpiritGwtApplicationAccess.get().log().trace("SetGroupByValues");
        //Clear Old Values
        this.listBoxGroupBy.clear();

        //Add New Values
        for (String currentGroupByValue : groupByValues)
        {
            this.listBoxGroupBy.addItem(currentGroupByValue);
        }
    }

    /**
     * The map is handed to the panel unchanged; its keys are the group names and each value holds
     * the items shown under that group.
     */
    @Override
    public void setForwardQueueOverviewItems(HashMap<String, List<ForwardQueueOverviewClientDto>> forwardQueueOverviewGroups)
    {
        SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueOverviewItems");
        this.forwardQueueOverviewPanel.setForwardQueueOverviewItems(forwardQueueOverviewGroups);

    }

    @Override
    public String getSelectedFilterValue()
    {
        SpiritGwtApplicationAccess.get().log().trace("GetSelectedFilterValue");

        //Return null instead of the "No Filter" string.
         if (this.NO_FILTER.equals(this.listBoxFilter.getItemText(this.listBoxFilter.getSelectedIndex()))){
             return null;
         }
        return this.listBoxFilter.getItemText(this.listBoxFilter.getSelectedIndex());
    }

    /**
     * Putting NO_FILTER back at index 0 before the new values keeps the placeholder first, which
     * setSelectedFilterValue relies on; for example ["A","B"] produces [NoFilter, A, B].
     */
    @Override
    public void setFilterValues(List<String> filterValues)
    {
        SpiritGwtApplicationAccess.get().log().trace("SetFilterValues");

        //Clear Old Values
        this.listBoxFilter.clear();

        //Add the no filter option at top of the list
        this.listBoxFilter.addItem(this.NO_FILTER);

        //Add New Values
        for (String currentFilterValue : filterValues)
        {
            this.listBoxFilter.addItem(currentFilterValue);
        }

    }


    /**
     * Clears all items from the Group By drop-down listbox
     */
    @Override
    public void clearGroupByValues() {
        // Leaves the group-by box completely empty, with no placeholder.
        SpiritGwtApplicationAccess.get().log().trace("ClearGroupByValues");

        this.listBoxGroupBy.clear();

    }

    /**
     * Clears all items from the Filter Value drop-down listbox
     */
    @Override
    public void clearFilterValues() {
        SpiritGwtApplicationAccess.get().log().trace("ClearFilterValues");
        //Clear Old Values
        this.listBoxFilter.clear();

        // Unlike clearGroupByValues, the placeholder is put back so the filter list is never left
        // without its no-filter choice.
        this.listBoxFilter.addItem(this.NO_FILTER);

    }

    /**
     * Set the filter value for UI listbox if found in the filter values
     *
     * @return - Returns whether the filter value was found and set.
     */
    @Override
    public boolean setSelectedFilterValue(String filterValue) {
        SpiritGwtApplicationAccess.get().log().trace("SetSelectedFilterValue");

        //Get the matching index
         int itemIndex = this.getIndexOfListBoxItem(this.listBoxFilter, filterValue);
        // Index 0 is the placeholder, so a match there counts as not found; with [NoFilter, A, B],
        // "B" gives 2 and is selected, "NoFilter" gives 0 and returns false, and an absent value
        // gives -1 and returns false, leaving the selection unchanged.
        if (itemIndex > 0)  //don't set it to 0 the NO_FILTER item.
        {
           this.listBoxFilter.setSelectedIndex(itemIndex);
            return true;
        }
        // Item not found, or only the NO_FILTER item matched.

        return false;
    }


    /**
     * Linear scan that returns the index of the first item whose text equals itemText, or -1 when
     * no item matches or the box is empty; a null itemText never matches, because the item text is
     * the receiver of equals.
     */
    private int getIndexOfListBoxItem(ListBox listBox, String itemText)
    {
        SpiritGwtApplicationAccess.get().log().trace("GetIndexOfListBoxItem");

        int indexOfItemWithText = -1;

        for (int i = 0; i < listBox.getItemCount(); i++)
        {
            if (listBox.getItemText(i).equals(itemText))
            {
                indexOfItemWithText = i;
                break;
            }
        }

        return indexOfItemWithText;
    }

    /**
     * Clears the Forward Queue Panel
     */
    @Override
    public void clearForwardQueuePanel() {
        // This and the status methods below delegate straight to the overview panel; the view
        // keeps no display state of its own.
        this.forwardQueueOverviewPanel.clearForwardQueuePanel();
    }

    /**
     * Display Empty
     */
    @Override
    public void showDataStatusEmpty() {
        this.forwardQueueOverviewPanel.showDataStatusEmpty();
    }

    /**
     * Display when there is no data to show
     */
    @Override
    public void showDataStatusNoResult() {
        this.forwardQueueOverviewPanel.showDataStatusNoResult();
    }

    /**
     * Display when data pull fails
     */
    @Override
    public void showDataStatusFailed() {
        this.forwardQueueOverviewPanel.showDataStatusFailed();
    }

    /**
     * Display when data is loading
     */
    @Override
    public void showLoadingIndicator() {
        this.forwardQueueOverviewPanel.showLoadingIndicator();
    }


    interface ForwardQueueOverviewViewImplUiBinder extends UiBinder<Widget, ForwardQueueOverviewViewImpl> {
    }


}
