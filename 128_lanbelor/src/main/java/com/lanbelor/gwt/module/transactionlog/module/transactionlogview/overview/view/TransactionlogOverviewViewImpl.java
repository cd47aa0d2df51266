/*
 * Drives the transaction log overview screen: it builds the result table, its load-more controls
 * and a buffer preview dialog, binds the UiBinder layout, then wires the filter panel's buttons,
 * lists and fields to presenter calls. Most getters and setters of the view interface pass
 * straight through to filterPanel, so the filter panel owns the filter state. Query results come
 * back through setResultListOverview into populateResultListOverview, which fills the table and
 * sets stlDtosRemaining. That flag gates scroll-bottom loading and enables the load-more button.
 * The widgets marked provided must be created before createAndBindUi, and the filter panel
 * handlers can only be attached after it.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.lanbelor.gwt.gui.client.widget.datatable.SpiritDataTable;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.TransactionlogFilterPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.TransactionlogFilterPanelImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.logstats.LogDurationStatisticsPanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.resulttable.ResultTableTransactionlogOverview;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.stlcontentpreviewdialog.STLContentPreviewDialog;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.SpiritDataTableTransactionlog;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.SpiritDataTableTransactionlogOverview;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionlogOverviewViewImpl
    extends ViewResizeBase<TransactionlogOverviewPresenter, ClientBundle> implements TransactionlogOverviewView {

    /**
     * Generated binder, used once in initializeInternal to build and bind the widget tree for this
     * instance.
     */
    private static TransactionlogOverviewViewImplUiBinder uiBinder = GWT.create(TransactionlogOverviewViewImplUiBinder.class);

    @UiField
    protected SplitLayoutPanel layoutPanel;
    @UiField
    protected TransactionlogFilterPanel filterPanel;
    @UiField
    protected LogDurationStatisticsPanel logDurationStatisticsPanel;
    /**
     * Marked provided, so UiBinder uses the instance already in the field; initResultTableOverview
     * must assign it before createAndBindUi runs.
     */
    @UiField(provided = true)
    protected SpiritButton buttonQueryOverviewNext;
    /**
     * Base label only; setButtonLoadMoreLogs appends the shown and available counts to it each
     * time results change.
     */
    protected static final String TEXT_BUTTON_QUERY_OVERVIEW_NEXT = "Load more";
    @UiField(provided = true)
    protected CheckBox checkBoxAutoQueryOverviewNextOnScroll;
    @UiField(provided = true)
    protected SpiritDataTableTransactionlog resultTableOverview;
    protected TransactionlogConfig moduleConfig;
    protected STLContentPreviewDialog stlContentPreviewDialog;
    /**
     * True when the total reported for the query exceeds the rows in the table. Each
     * populateResultListOverview call recomputes it, and the scroll-bottom handler reads it.
     */
    protected boolean stlDtosRemaining = false;
    @UiField(provided = true)
    protected LoadingIndicator loadingIndicatorLoadMore;

    public TransactionlogOverviewViewImpl(
        ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
        TransactionlogConfig moduleConfig) {
        super(null, moduleContext);
        this.moduleConfig = moduleConfig;
    }

    /**
     * Order matters: the dialog and the provided widgets are created first, then the UI is bound,
     * and only then can layoutPanel and filterPanel be used.
     */
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
        resources = super.resources;
        initContentPreviewDialogBox();
        initResultTableOverview();
        // After this call the UiField members such as layoutPanel, filterPanel and
        // logDurationStatisticsPanel are filled in. The provided fields created above are placed
        // into the layout here.
        initWidget(uiBinder.createAndBindUi(this));
        initLayoutPanel();
        initFilterPanel();
        // Completion is reported synchronously with true; this method has no failure path.
        callback.onSuccess(true);
    }

    @Override protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    @Override public List<DistinctField> getActiveDistinctFields() {
        return filterPanel.getActiveDistinctFields();
    }

    @Override public Date getDateFrom() {
        return filterPanel.getDateFrom();
    }

    @Override public void setDateFrom(Date dateFrom, boolean fireValueChangeEvent) {
        filterPanel.setDateFrom(dateFrom, fireValueChangeEvent);
    }

    @Override public Date getDateTo() {
        return filterPanel.getDateTo();
    }

    @Override public void setDateTo(Date dateTo, boolean fireValueChangeEvent) {
        filterPanel.setDateTo(dateTo, fireValueChangeEvent);
    }

    @Override public void setDates(Date dateFrom, Date dateTo, boolean fireValueChangeEvent) {
        filterPanel.setDates(dateFrom, dateTo, fireValueChangeEvent);
    }

    @Override public List<STLSegmentInfo> getSelectedSegmentInfos() {
        return filterPanel.getSelectedSegmentInfos();
    }

    @Override public void setSelectedSegmentInfos(ArrayList<STLSegmentInfo> segmentInfosToSelect,
                                                  boolean fireChangeEvent,
                                                  boolean keepOldSelected) {
        filterPanel.setSelectedSegmentInfos(segmentInfosToSelect, fireChangeEvent, keepOldSelected);
    }

    @Override public List<STLIndexSplit> getSelectedIndexSplits() {
        return filterPanel.getSelectedIndexSplits();
    }

    @Override public String getIndexText() {
        return filterPanel.getIndexText();
    }

    @Override public void setIndexText(String indexText, boolean fireValueChangeEvent) {
        filterPanel.setIndexText(indexText, fireValueChangeEvent);
    }

    @Override public String getIndexId() {
        return filterPanel.getIndexId();
    }

    @Override public void setIndexId(String indexId, boolean fireValueChangeEvent) {
        filterPanel.setIndexId(indexId, fireValueChangeEvent);
    }

    @Override public String getIndexSplitLogic() {
        return filterPanel.getIndexSplitLogic();
    }

    @Override public void setIndexSegmentTreeInput(List<STLIndexSplit> stlIndexSplits) {
        filterPanel.setIndexSegmentTreeInput(stlIndexSplits);
    }

    @Override public void setDistinctFilterValues(List<STLDistinct> stlDistincts,
                                                  boolean keepOldSelectedValuesSelected) {
        filterPanel.setDistinctFilterValues(stlDistincts, keepOldSelectedValuesSelected);
    }

    @Override public List<STLDistinct> getSelectedDistinctFilterValues() {
        return filterPanel.getSelectedDistinctFilterValues();
    }

    /**
     * Returns whatever the table currently holds, including pages appended by earlier next-page
     * loads.
     */
    @Override
    public List<STLDto> getResultListOverview() {
        return resultTableOverview.getData();
    }

    @Override
    public void setResultListOverview(List<STLDto> stlDtos, int amountOfAllStlDtos, boolean append) {
        populateResultListOverview(stlDtos, amountOfAllStlDtos, append);
    }

    @Override
    public void clearResultListOverview() {
        populateResultListOverview(null, 0, false);
    }

    /**
     * The remaining flag compares the total reported by the caller with the table's row count
     * after the update. Example: 50 rows are shown, 50 more are appended and the total is 230, so
     * there are 100 rows, the flag is true and the button reads "Load more (100 / 230)" and stays
     * enabled.
     */
    protected void populateResultListOverview(List<STLDto> stlDtos, int amountOfAllStlDtos, boolean append) {
        List<STLDto> stlDtosToUse = stlDtos;
        // A null list is turned into an empty one and append is forced off, so null always clears
        // the table instead of adding nothing.
        if (stlDtosToUse == null) {
            stlDtosToUse = new ArrayList<>();
            append = false;
        }
        if (append) {
            resultTableOverview.addData(stlDtosToUse);
        } else {
            resultTableOverview.setData(stlDtosToUse);
        }
        // Counted after addData or setData, so the count covers all pages loaded so far, not just
        // this batch.
        int logsInTable = resultTableOverview.getData().size();
        if (amountOfAllStlDtos > logsInTable) {
            stlDtosRemaining = true;
        } else {
            stlDtosRemaining = false;
        }
        setButtonLoadMoreLogs(stlDtosRemaining, logsInTable, amountOfAllStlDtos);
        // Hides the small next-page spinner that showResultListOverviewLoadingState(true) made
        // visible. This runs for both appended and replaced results.
        loadingIndicatorLoadMore.setVisibility(false);
    }

    protected void initLayoutPanel() {
        // Lets the user toggle the filter panel's display inside the split layout.
        layoutPanel.setWidgetToggleDisplayAllowed(filterPanel.asWidget(), true);
    }

    /**
     * The preview dialog reports which buffer reference the user picked, and the handler asks the
     * presenter to load that buffer for the row's STLDto.
     */
    protected void initContentPreviewDialogBox() {
        stlContentPreviewDialog = new STLContentPreviewDialog();
        stlContentPreviewDialog.setSelectionChangeHandler(new STLContentPreviewDialog.SelectionChangeHandler() {
            @Override
            public void onSelectionChange(final STLDtoBufferGroup stlDtoBufferGroup,
                                          final BufferRefParser selectedValue) {
                presenter.loadBuffers(stlDtoBufferGroup.getStlDto(),
                                      new BuffersLoadedCallback(selectedValue.getBufferID()) {
                                          @Override
                                          public void buffersLoadSuccess(List<STLBuffer> buffers,
                                                                         List<String> bufferIdsNotFound) {
                                              // Only a result of exactly one buffer is shown as
                                              // content. A null list, an empty list or several
                                              // buffers fall through to the warning, which names
                                              // the first id in the not-found list.
                                              if (buffers != null && buffers.size() == 1) {
                                                  stlContentPreviewDialog.setContentText(buffers.get(0).getBuffer());
                                              } else {
                                                  String warnMsg =
                                                      "Buffer not found for: " + bufferIdsNotFound.get(0);
                                                  SpiritGwtApplicationAccess.get().log().warn(warnMsg);
                                                  // The warning goes both to the application log and
                                                  // into the dialog, so the user sees it in place of
                                                  // content.
                                                  stlContentPreviewDialog.setContentText(warnMsg);
                                              }
                                          }

                                          @Override
                                          public void buffersLoadFailed(Throwable caught) {
                                              SpiritGwtApplicationAccess.get()
                                                  .log()
                                                  .error("buffersLoadFailed", caught);
                                          }
                                      });
            }
        });
    }

    /**
     * Builds the result table and the widgets that sit next to it before binding, and hooks each
     * one to the presenter.
     */
    protected void initResultTableOverview() {
        resultTableOverview = new SpiritDataTableTransactionlogOverview(new ResultTableTransactionlogOverview());
        resultTableOverview.setScrollBottomLoadDataHandler(new SpiritDataTable.ScrollBottomLoadDataHandler() {
            public void onScrollBottomReached() {
                // Scrolling to the bottom requests the next page, passing true just as the
                // load-more button does, but only while rows remain. The filter panel's query
                // actions pass false instead.
                if (stlDtosRemaining) {
                    presenter.queryOverview(true);
                }
            }
        });
        resultTableOverview.setRowClickHandler(new ResultTable.DataTableRowClickHandler<STLDto>() {
            @Override public void onClick(int row, int column, final STLDto rowValue) {
                System.out.println("resultTableOverview onRowClick");
                // select log
                presenter.getTransactionlogDetailPresenter(new AsyncCallback<TransactionlogDetailPresenter>() {
                    @Override public void onSuccess(TransactionlogDetailPresenter result) {
                        result.setActiveLog(rowValue);
                        History.newItem(result.getModule().getId());
                    }

                    @Override public void onFailure(Throwable caught) {
                        // If the detail presenter cannot be obtained, the error is only logged and
                        // the screen stays on the overview.
                        SpiritGwtApplicationAccess.get()
                            .log()
                            .error("getTransactionlogDetailPresenter failed", caught);
                    }
                });
            }
        });
        // The 16px spinner stays hidden until a next-page load starts.
        loadingIndicatorLoadMore = new LoadingIndicator("16px", "16px");
        loadingIndicatorLoadMore.setVisibility(false);
        buttonQueryOverviewNext = new SpiritButton(TEXT_BUTTON_QUERY_OVERVIEW_NEXT, SpiritButton.ButtonType.NAKED);
        buttonQueryOverviewNext.setTitle("Load more logs");
        // The button starts disabled and is only enabled once a populate call finds that more rows
        // remain.
        buttonQueryOverviewNext.setEnabled(false);
        buttonQueryOverviewNext.addClickHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                presenter.queryOverview(true);
            }
        });
        checkBoxAutoQueryOverviewNextOnScroll =
            new CheckBox("Auto load on scroll");
        checkBoxAutoQueryOverviewNextOnScroll.setTitle("Automatically load more logs when scrolling down to the bottom");
        // setValue without the fire-events flag does not raise a ValueChangeEvent in GWT, so the
        // handler below does not see this initial value.
        checkBoxAutoQueryOverviewNextOnScroll.setValue(true);
        checkBoxAutoQueryOverviewNextOnScroll.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override public void onValueChange(ValueChangeEvent<Boolean> event) {
                resultTableOverview.setEnableScrollBottomLoad(event.getValue());
            }
        });
        // That is why the table's scroll-bottom loading is synced here to the checkbox's starting
        // value. Later toggles reach the table through the handler.
        resultTableOverview.setEnableScrollBottomLoad(checkBoxAutoQueryOverviewNextOnScroll.getValue());
    }

    /**
     * Must run after binding, because filterPanel is created by UiBinder.
     */
    protected void initFilterPanel() {
        filterPanel.setClickHandlerButtonRefreshIndexSegments(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                presenter.loadIndexAndSegments();
            }
        });
        filterPanel.setClickHandlerButtonResetFilterValues(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                // Reset clears the table and the text and id fields, without firing value-change
                // events, then reloads the distinct values with no current selection for the
                // active distinct fields.
                clearResultListOverview();
                TransactionlogOverviewViewImpl.this.clearTextAndId(false);
                presenter.loadDistinctValues(null, getActiveDistinctFields(), false);
            }
        });
        filterPanel.setClickHandlerButtonQuery(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                presenter.queryOverview(false);
            }
        });
        filterPanel.setDistinctFilterChangeHandler(new TransactionlogFilterPanelImpl.DistinctFilterChangeHandler() {
            @Override public void onChange(List<STLDistinct> distinctValues, List<DistinctField> distinctFields) {
                SpiritGwtApplicationAccess.get().log().debug("FilterPanel-DistinctFilterChangeHandler-onChange!");
                // A change in the distinct filters reloads the distinct values for the new
                // selection with false as the last argument. Segment and date changes pass true
                // and first call setRefreshSearcher(true).
                presenter.loadDistinctValues(distinctValues, distinctFields, false);
            }
        });
        filterPanel.setIndexSegmentsChangeHandler(new TransactionlogFilterPanelImpl.IndexSegmentsChangeHandler() {
            @Override public void onChange(List<STLSegmentInfo> selectedItems) {
                SpiritGwtApplicationAccess.get().log().debug("FilterPanel-IndexSegmentsChangeHandler-onChange!");
                SpiritGwtApplicationAccess.get().log().debug("FilterPanel-IndexSegmentsChangeHandler-selectedSegments: " + selectedItems.size());
                // An empty segment selection clears the distinct values and the table instead of
                // asking the presenter for data.
                if (selectedItems.size() == 0) {
                    clearDistinctFilterValues();
                    clearResultListOverview();
                } else {
                    presenter.setRefreshSearcher(true);
                    // The current distinct selection and the active fields are passed on, so the
                    // reload keeps the user's choice across the segment change.
                    presenter.loadDistinctValues(getSelectedDistinctFilterValues(),
                                                 getActiveDistinctFields(),
                                                 true);
                }
            }
        });
        filterPanel.setDateChangeHandler(new TransactionlogFilterPanelImpl.DateChangeHandler() {
            @Override public void onChange(Date dateFrom, Date dateTo) {
                SpiritGwtApplicationAccess.get().log().debug("FilterPanel-DateChangeHandler-onChange!");
                // A date range change follows the same path as a segment change: the searcher is
                // marked for refresh, then the distinct values are reloaded with the current
                // selection.
                presenter.setRefreshSearcher(true);
                presenter.loadDistinctValues(getSelectedDistinctFilterValues(),
                                             getActiveDistinctFields(),
                                             true);
            }
        });
        filterPanel.setKeyUpHandlerTextAndIdPanel(new KeyUpHandler() {
            @Override public void onKeyUp(KeyUpEvent event) {
                // Only the Enter key triggers a query. The selected distinct values are cleared
                // first, then a fresh query starts, the same as the apply button below.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    filterPanel.clearSelectedDistinctFilterValues();
                    presenter.queryOverview(false);
                }
            }
        });
        filterPanel.setClickHandlerButtonApplyTextAndIdPanel(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                filterPanel.clearSelectedDistinctFilterValues();
                presenter.queryOverview(false);
            }
        });
        filterPanel.setClickHandlerButtonResetTextAndIdPanel(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                // The text and id fields are cleared without firing value-change events, so only
                // the explicit query that follows runs.
                filterPanel.clearTextAndId(false);
                presenter.queryOverview(false);
            }
        });
        filterPanel.addEndpointSelectionChangeHandler(new ChangeHandler() {
            @Override public void onChange(ChangeEvent event) {
                SpiritGwtApplicationAccess.get().log().debug("FilterPanel-EndpointSelectionChangeHandler-onChange!");
                // The presenter receives the new endpoint before index and segments are reloaded,
                // so the reload uses the newly selected endpoint.
                presenter.setEndpointUrl(getSelectedEndpointUrl());
                loadIndexAndSegments();
            }
        });
        filterPanel.setClickHandlerButtonQueryIndexSegments(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                loadIndexAndSegments();
            }
        });
        filterPanel.setClickHandlerButtonRefreshIndexSegments(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                presenter.splitAndPopulateIndexSegments();
            }
        });
        // Choosing a preset in the distinct values list box starts a fresh overview query.
        filterPanel.addChangeHandlerFilterPresetPanelDistinctValuesListBox(new ChangeHandler() {
            @Override public void onChange(ChangeEvent event) {
                presenter.queryOverview(false);
            }
        });
        filterPanel.addClickHanderFilterPresetPanelDistinctValuesMinimizeButton(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                // Minimizing or maximizing the preset panel re-queries only when a preset of
                // distinct values is selected; otherwise nothing happens.
                if (filterPanel.isPresetDistinctValuesSelected()) {
                    presenter.queryOverview(false);
                }
            }
        });
        filterPanel.addClickHanderFilterPresetPanelDistinctValuesMaximizeButton(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                if (filterPanel.isPresetDistinctValuesSelected()) {
                    presenter.queryOverview(false);
                }
            }
        });
        filterPanel.setHandlerFilterPresetPanelDistinctFieldsSave(new ActionHandler<List<String>>() {
            @Override public void onAction(List<String> presetsToSave) {
                // Each preset is written with GWT.log, which outputs only in development mode, and
                // then the whole list goes to the presenter to be saved.
                for (String currentPreset : presetsToSave) {
                    GWT.log("PresetToSave: " + currentPreset);
                }
                presenter.savePresetsDistinctFields(presetsToSave);
            }
        });
        filterPanel.setHandlerFilterPresetPanelDistinctValuesSave(new ActionHandler<List<STLDistinctPresetItem>>() {
            @Override public void onAction(List<STLDistinctPresetItem> presetsToSave) {
                // Same as for distinct fields, but for distinct value presets of type
                // STLDistinctPresetItem.
                for (STLDistinctPresetItem currentPreset : presetsToSave) {
                    GWT.log("PresetToSave: " + currentPreset);
                }
                presenter.savePresetsDistinctValues(presetsToSave);
            }
        });
    }

    /**
     * Shared by the endpoint change handler and the query index segments button, so both call the
     * presenter the same way.
     */
    protected void loadIndexAndSegments() {
        presenter.loadIndexAndSegments();
    }

    @Override public boolean isAutoQueryOverview() {
        return filterPanel.isAutoQueryOverview();
    }

    /**
     * GWT generates the implementation of this binder from the matching UiBinder template at
     * compile time.
     */
    interface TransactionlogOverviewViewImplUiBinder extends UiBinder<Widget, TransactionlogOverviewViewImpl> {}

    @Override
    public WSE getSelectedEndpointUrl() {
        return filterPanel.getSelectedEndpointUrl();
    }

    @Override
    public void clearDistinctFilterValues() {
        filterPanel.clearDistinctFilterValues();
    }

    /**
     * Passes the distinct response and the start date to the duration statistics panel.
     */
    @Override public void setLogStats(TLDistinctRsp stlDistinctRsp, Date dateFrom) {
        logDurationStatisticsPanel.setDurationStatistics(stlDistinctRsp, dateFrom);
    }

    /**
     * Example: enabled true, 100 shown and 230 available gives the label "Load more (100 / 230)"
     * on an enabled button. The text is rebuilt on every call, so the counts never build up in the
     * label.
     */
    protected void setButtonLoadMoreLogs(boolean enabled, int logsShown, int logsAvailable) {
        String textDefault = TEXT_BUTTON_QUERY_OVERVIEW_NEXT;
        String textFinal = textDefault
            + " ("
            + logsShown
            + " / "
            + logsAvailable
            + ")";
        buttonQueryOverviewNext.setText(textFinal);
        buttonQueryOverviewNext.setEnabled(enabled);
    }

    @Override public void clearTextAndId(boolean fireValueChangeEvent) {
        filterPanel.clearTextAndId(fireValueChangeEvent);
    }

    /**
     * The three data-status methods only change the text the table shows while it is empty.
     */
    @Override public void showResultListOverviewDataStatusEmpty() {
        resultTableOverview.setEmptyTableTextEmpty();
    }

    @Override public void showResultListOverviewDataStatusNoResult() {
        resultTableOverview.setEmptyTableTextNoResults();
    }

    @Override public void showResultListOverviewDataStatusFailed() {
        resultTableOverview.setEmptyTableTextFailed();
    }

    /**
     * A next-page load shows only the small spinner beside the button and keeps the existing rows
     * visible. A first-page load uses the table's own loading indicator.
     * populateResultListOverview hides the small spinner again.
     */
    @Override public void showResultListOverviewLoadingState(boolean nextPage) {
        if (nextPage) {
            loadingIndicatorLoadMore.setVisibility(true);
        } else {
            resultTableOverview.showLoadingIndicator();
        }
    }

    /**
     * Index segment loading states and statuses are shown by the filter panel, which owns the
     * segment tree.
     */
    @Override public void showIndexSegmentDataStatusEmpty() {
        filterPanel.showIndexSegmentDataStatusEmpty();
    }

    @Override public void showIndexSegmentDataStatusNoResult() {
        filterPanel.showIndexSegmentDataStatusNoResult();
    }

    @Override public void showIndexSegmentDataStatusFailed() {
        filterPanel.showIndexSegmentDataStatusFailed();
    }

    @Override public void showIndexSegmentLoadingState() {
        filterPanel.showIndexSegmentLoadingState();
    }

    @Override public void displayStlEndpoint(String text, String color) {
        filterPanel.displayStlEndpoint(text, color);
    }

    @Override public void addPresetDistinctFields(List<String> preset, boolean setSelected) {
        filterPanel.addPresetDistinctFields(preset, setSelected);
    }

    @Override public void addPresetDistinctFields(String preset, boolean setSelected) {
        filterPanel.addPresetDistinctFields(preset, setSelected);
    }

    @Override public void applyPresetDistinctFieldInitial() {
        filterPanel.applyPresetDistinctFieldInitial();
    }

    @Override
    public void addPresetDistinctValues(STLDistinctPresetItem distinctPresetItem,
                                        boolean setSelected,
                                        boolean fireChangeEvent) {
        filterPanel.addPresetDistinctValues(distinctPresetItem, setSelected, fireChangeEvent);
    }

    /**
     * Partial errors are tracked separately for index segments, distinct values and the overview
     * query. Each kind has its own show and reset, and resetPartialErrorsAll clears them together.
     */
    @Override public void showPartialErrorsLoadIndexSegments(String subject, String errorText, String errorToolTip) {
        filterPanel.showPartialErrorsLoadIndexSegments(subject, errorText, errorToolTip);
    }

    @Override public void resetPartialErrorsLoadIndexSegments() {
        filterPanel.resetPartialErrorsLoadIndexSegments();
    }

    @Override
    public void showPartialErrorsLoadDistinctValues(String subject, String errorText, String errorToolTip) {
        filterPanel.showPartialErrorsLoadDistinctValues(subject, errorText, errorToolTip);
    }

    @Override
    public void resetPartialErrorsLoadDistinctValues() {
        filterPanel.resetPartialErrorsLoadDistinctValues();
    }

    @Override
    public void showPartialErrorsQueryOverview(String subject, String errorText, String errorToolTip) {
        filterPanel.showPartialErrorsQueryOverview(subject, errorText, errorToolTip);
    }

    @Override
    public void resetPartialErrorsQueryOverview() {
        filterPanel.resetPartialErrorsQueryOverview();
    }

    @Override
    public void resetPartialErrorsAll() {
        filterPanel.resetPartialErrorsAll();
    }

    /**
     * Loading distinct values is shown by disabling the distinct values list box, and
     * hideDistinctValuesLoadingState enables it again.
     */
    @Override public void showDistinctValuesLoadingState() {
        filterPanel.disableFilterPanelsDistinctValuesListBox();
    }

    @Override public void hideDistinctValuesLoadingState() {
        filterPanel.enableFilterPanelsDistinctValuesListBox();
    }
}
