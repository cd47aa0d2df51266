/*
 * Drives the transaction-log overview screen: it loads index segments, lets the user narrow them
 * with distinct-field filters, queries a paged list of matching log entries, and fetches the
 * content buffers of one entry on demand. Each load goes through the shared STLDtoManager or the
 * RPC service as an asynchronous call, and its callback writes the result into the view. On
 * success, a loaded index response triggers the segment tree, and a distinct-values load can
 * trigger an overview query. The refreshSearcher flag is shared state across these calls: it is
 * raised when segments are reloaded and lowered after the next successful answer. Filter presets
 * are converted between their UI form and configuration objects, then read from or written to the
 * client configuration.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.SpiritGwtApplicationConfigInfo;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.EhrRS_SpiritGwtApplicationConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textlabel.SpiritDialogBoxInfoTextLabel;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.text.SpiritDialogBoxInfoText;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.LogFilterDistinctField;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.LogFilterDistinctPreset;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.LogFilterDistinctPresets;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.LogFilterDistinctValuesPreset;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.LogFilterDistinctValuesPresets;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.TransactionlogOverviewModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.transactionlog.TransactionlogOverviewFilterPresenter;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.TransactionlogDetailModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewView;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.lanbelor.translog.query.obj.STLBaseRsp;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLBufferRq;
import com.lanbelor.translog.query.obj.STLBufferRqSegment;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLDistinctRq;
import com.lanbelor.translog.query.obj.STLDistinctRsp;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLRspError;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts both as the overview presenter and as the filter presenter that other modules reach, so
 * outside callers can push a date range and search terms in through setFilterIndex.
 */
public class TransactionlogOverviewPresenterImpl extends PresenterBase<TransactionlogOverviewPresenter, TransactionlogOverviewView> implements TransactionlogOverviewPresenter, TransactionlogOverviewFilterPresenter<TransactionlogOverviewPresenter, TransactionlogOverviewView> {
	protected final String EXCEPTION_MSG_INDEXSEGMENTRSP_IS_NULL = "Given TLIndexSegmentRsp to populate the IndexTree with is NULL!";
	protected final String EXCEPTION_MSG_INDEXSEGMENTRSP_DATA_IS_NULL = "Data of given TLIndexSegmentRsp to populate the IndexTree with is NULL!";
	
	protected final String STATEMENT_TOKEN_ID = "IDI:", STATEMENT_TOKEN_IDI = "IDI:", STATEMENT_TOKEN_CTX = "CTX:", STATEMENT_TOKEN_TEXT = "TXTI:", STATEMENT_TOKEN_AND = "AND";
	
	/**
	 * Used only by loadBuffers; the index, distinct and overview loads go through stlDtoManager
	 * instead.
	 */
	protected EhrRS_TransactionlogAsync rpcService;

	/**
	 * Both helpers come from static get() accessors at construction, so the presenter does not
	 * create them itself.
	 */
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();
	protected STLDtoManager stlDtoManager = STLDtoManager.get();
	
	// Overview data
	protected String lastStatementLoadDistinctValues;
	protected String lastStatementQueryOverview;
	/**
	 * The flag is set to true when index segments are reloaded, and back to false only after a
	 * successful index, distinct or overview response. A failed call therefore leaves it true, and
	 * the next request still asks for a refresh.
	 */
	protected boolean refreshSearcher = true; // The searcherStateID of all loadDistinctValues and queryOverviews can be refreshed
	
	// IndexTree data
	protected TLIndexSegmentRsp lastTlIndexSegmentRsp = null;
	
	protected TransactionlogConfig moduleConfig = null;
	
	/**
	 * Stores the RPC service and the module configuration; binding to the view happens later in
	 * the initialization callbacks.
	 */
	public TransactionlogOverviewPresenterImpl(ModuleContext<TransactionlogOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, TransactionlogOverviewView view, EhrRS_TransactionlogAsync rpcService, TransactionlogConfig moduleConfig) throws Exception {
		super(moduleContext, view);
		this.moduleConfig = moduleConfig;
		this.rpcService = rpcService;
	}
	
	/**
	 * Hooks the view to this presenter and reports success straight away, so initialization never
	 * waits on a remote call.
	 */
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		((TransactionlogOverviewView) this.view).setPresenter(this);
		callback.onSuccess(true);
	}
	
	/**
	 * Runs bind after initialization and then signals success; bind registers with shared
	 * managers, so it belongs after the view has its presenter.
	 */
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		bind();
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
	
	/**
	 * Wires the view and the STLDtoManager to this presenter, and subscribes to endpoint changes
	 * so the view can show the endpoint name and colour. Each call adds another handler to the
	 * manager.
	 */
	public void bind() {
		((TransactionlogOverviewView) this.view).setPresenter(this);
		// TODO: Ggf. nur bei OnFirstActivate dies aufrufen?
		stlDtoManager.setPresenter(this);
		// #################################### STLEndpoints handling ################################
		stlDtoManager.addStlEndpointChangeHandlerDisplay(new ActionHandlerTwoTypes<String, String>() {
			// Called by the manager with a display name and colour whenever the active endpoint
			// changes; it only forwards these values to the view.
			public void onAction(String displayName, String displayColor) {
				((TransactionlogOverviewView) view).displayStlEndpoint(displayName, displayColor);
			}
		});
	}
	
	@Override
	public TransactionlogOverviewView getView() {
		return (TransactionlogOverviewView) this.view;
	}
	
	public void onActivate() {
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnActivate");
	}	

	/**
	 * Runs the startup sequence in a fixed order: distinct-field presets, distinct-value presets,
	 * the initial preset, the endpoint, and then the index load. The endpoint is set on the shared
	 * manager before loadIndexAndSegments sends its request through that same manager.
	 */
	public void onFirstActivate() {
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnFirstActivate");
		
		// ------------ Load DistinctField-Presets ----------------
		List<String> loadedPrestsDistinctFields = this.loadPresetsDistinctFields();
		// An empty list is the normal result when nothing is configured, because
		// loadPresetsDistinctFields never returns null; in that case the single hard-coded preset
		// below is offered instead.
		if (loadedPrestsDistinctFields != null && !loadedPrestsDistinctFields.isEmpty()) {
    		for (String presetFromConfig : loadedPrestsDistinctFields) {
    			((TransactionlogOverviewView) view).addPresetDistinctFields(presetFromConfig, false);
    		}	
		} else {
			// Default preset, if no presets are configured
			((TransactionlogOverviewView) view).addPresetDistinctFields("LevelName-InitHost-Device-Actor-Action", false);
		}
		
		// ------------ Load DistinctValue-Presets ----------------
		List<STLDistinctPresetItem> loadedPrestsDistinctValues = this.loadPresetsDistinctValues();
		// Unlike distinct fields, distinct values get no default preset when the configuration
		// holds none.
		if (loadedPrestsDistinctValues != null && !loadedPrestsDistinctValues.isEmpty()) {
    		for (STLDistinctPresetItem presetFromConfig : loadedPrestsDistinctValues) {
    			((TransactionlogOverviewView) view).addPresetDistinctValues(presetFromConfig, false, false);
    		}
		} 
		((TransactionlogOverviewView) view).applyPresetDistinctFieldInitial();
		
		// ------------------- STL-Endpoint -------------------------
		setEndpointUrl(((TransactionlogOverviewView) view).getSelectedEndpointUrl());
		((TransactionlogOverviewView) view).displayStlEndpoint(stlDtoManager.getNameFromCurrentEndpoint(), stlDtoManager.getColorFromCurrentEndpoint());
		
		// ---------------- Call loadIndexAndSegments ----------------
		this.loadIndexAndSegments();
	}
	
	/**
	 * Reloads the full set of index segments. It clears the view's partial-error indicators first
	 * and shows a loading state. On failure it clears every list that depends on segment
	 * positions; on success it stores the response and rebuilds the segment tree from it.
	 */
	@Override
	public void loadIndexAndSegments() {
		SpiritGwtApplicationAccess.get().log().trace("LoadIndexAndSegments");
		final String logAction = "Loading IndexSegments";
		final String logActionLoading = logAction +" ...";
		final String logActionFinished = logAction + " finished!";
		final String logActionError = logAction + " failed!";

		SpiritGwtApplicationAccess.get().log().info(logActionLoading);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading);
		// A new segment set means every following distinct or overview request must ask the server
		// to refresh its searcher until one of them succeeds.
		setRefreshSearcher(true);
		
		// The request is sent with no fields set, so every available index segment is asked for.
		TLIndexSegmentRq tLIndexSegmentRq = new TLIndexSegmentRq();
		
		// Reset all partial errors before RPC-Request
		((TransactionlogOverviewView) view).resetPartialErrorsAll();
		
		((TransactionlogOverviewView) view).showIndexSegmentLoadingState();
		// The wrapping AsyncCallbackNotification receives the action name; the false flag is
		// passed through unchanged, as in every other call in this presenter.
		stlDtoManager.loadIndexAndSegments(tLIndexSegmentRq, new AsyncCallbackNotification<TLIndexSegmentRsp>(new AsyncCallback<TLIndexSegmentRsp>() {
			// After a failed load the old filter values and results could point at segments that
			// no longer match, so both are cleared before the failure state is shown.
			public void onFailure(Throwable caught) {
				// Clear all data, which are using indices (ListBoxes) or panels (SegmentTree, LogStats), which could change its index while doing actions
				clearDistinctFilterValuesAndQueryResultTable();
				
				((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).showIndexSegmentDataStatusFailed();
			}

			// The response is kept in lastTlIndexSegmentRsp so that splitAndPopulateIndexSegments
			// can later re-split it with a different split logic without another RPC.
			public void onSuccess(TLIndexSegmentRsp result) {
				((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).showIndexSegmentDataStatusNoResult();
				
				// Save and refresh current loaded data
				lastTlIndexSegmentRsp = result;
				// The flag is lowered only here, after success; later distinct or overview
				// requests reuse the refreshed searcher.
				setRefreshSearcher(false);
				// Log potential partial errors to the user
				checkAndDisplayPartialsErrorsLoadIndexAndSegments(lastTlIndexSegmentRsp.getData());
				
				// Populate the IndexSegmentTree with the loaded data
				populateIndexSegmentTree();
			}
		}, logAction, false));
	}
	
	/**
	 * 
	 * @param distinctValues
	 * @param distinctFields
	 * @param keepOldSelectedValuesSelected If true, old values are adopted from received table and if false-> old values are lost when they are on another position
	 */
	@Override
	public void loadDistinctValues(List<STLDistinct> distinctValues, List<DistinctField> distinctFields, final boolean keepOldSelectedValuesSelected) {
		// The flow: copy the selected segments, build the comma-joined field list, build a filter
		// statement, send a distinct request of up to 1000 values, then fill the filter list boxes
		// and stats. If no field is active, it skips the RPC and may go straight to queryOverview.
		// If no segment is selected, it only warns.
		SpiritGwtApplicationAccess.get().log().trace("LoadDistinctValues");

		if(SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
			SpiritGwtApplicationAccess.get().log().debug("distinctFields:");
			if(distinctFields != null) {
				for(DistinctField currentStlDistinctField : distinctFields) {
					SpiritGwtApplicationAccess.get().log().debug(" " + currentStlDistinctField.getKey());
					SpiritGwtApplicationAccess.get().log().debug(" " + currentStlDistinctField.getName());				
				}
			}
			
			SpiritGwtApplicationAccess.get().log().debug("distinctValues:");
			if(distinctValues != null) {
				for(STLDistinct currentStlDistinct : distinctValues) {
					SpiritGwtApplicationAccess.get().log().debug(" " + currentStlDistinct.getField());
					
					for(STLDistinctItem currentItem : currentStlDistinct.getItems()) {
						SpiritGwtApplicationAccess.get().log().debug("  " + currentItem.getValue());
					}
				}
			}
		}		
				
		// The view's selection is copied into a new list, and the copy is the one attached to the
		// request.
		final ArrayList<STLSegmentInfo> selectedSegmentInfos = new ArrayList<STLSegmentInfo>(((TransactionlogOverviewView) view).getSelectedSegmentInfos());
		if(selectedSegmentInfos.size() > 0) {
			String statement = "", fields = "";
			
			// With null or empty fields the string stays "", which takes the early-return branch
			// below.
			if( (distinctFields != null) && (distinctFields.size() > 0) ) {
				fields = createDistinctFields(distinctFields, true);
			}
			
			// Even without a distinct request, auto-query still refreshes the overview, so the
			// result table follows every filter change.
			if(fields.length() == 0) {
				SpiritGwtApplicationAccess.get().log().info("-------LoadDistinctValues-----------");
				SpiritGwtApplicationAccess.get().log().info("Fields: " + fields);
				SpiritGwtApplicationAccess.get().log().info("No Fields given -> doing no LoadDistinctValues-RPC-Call!");
				SpiritGwtApplicationAccess.get().log().info("------------------------------------");
				
				// Update after every criteria-change
				if(((TransactionlogOverviewView) view).isAutoQueryOverview() == true) {
					// No DistinctValues to Query -> Query Overview the moment, the user changes something in the filters
					// if it's activated in the filterArea
					queryOverview(false);
				}
				
				// Returns before any request is built, so refreshSearcher stays unchanged and no
				// loading state is shown.
				return;
			}
			
			// The statement is built only when filter values are given; with none it stays "", so
			// the index text and id typed in the view are not sent with this request.
			if( (distinctValues != null) && (distinctValues.size() > 0) ) {
				statement = createFilterStatement(distinctValues);
			}
			String dateFrom = getDateFromFormatted();
			String dateTo = getDateToFormatted();
			// A null searcher state id is sent here, as in queryOverview; the refresh decision is
			// carried by the refreshSearcher flag instead.
			String searcherStateID = null;
			boolean refreshSearcher = isRefreshSearcher();
			// 1000 is the value cap sent with this distinct request; queryOverview uses 20 per
			// page.
			int maxResults = 1000;
			
			// The fields go as a one-element array holding the whole joined string. Keys LevelName
			// and Actor, for example, give {"LevelName,Actor,DUR"}.
			STLDistinctRq stlDistinctRq = new STLDistinctRq(statement, dateFrom, dateTo, searcherStateID, refreshSearcher, maxResults, new String[] {fields});
			stlDistinctRq.setSegments(selectedSegmentInfos);
			final TLDistinctRq tlDistinctRq = new TLDistinctRq(stlDistinctRq);
			
			SpiritGwtApplicationAccess.get().log().info("-------LoadDistinctValues-----------");
			SpiritGwtApplicationAccess.get().log().info("DateFrom: " + dateFrom);
			SpiritGwtApplicationAccess.get().log().info("DateTo: " + dateTo);
			SpiritGwtApplicationAccess.get().log().info("RefreshSearcher: " + refreshSearcher);
			SpiritGwtApplicationAccess.get().log().info("MaxResults: " + maxResults);
			SpiritGwtApplicationAccess.get().log().info("Fields: " + fields);
			SpiritGwtApplicationAccess.get().log().info("Statement: " + statement);
			SpiritGwtApplicationAccess.get().log().info("------------------------------------");
			
			final String logAction = "Loading DistinctValues";
			final String logActionLoading = logAction +" ...";
			final String logActionFinished = logAction + " finished!";
			final String logActionError = logAction + " failed!";

			((TransactionlogOverviewView) view).showDistinctValuesLoadingState();
			SpiritGwtApplicationAccess.get().log().info(logActionLoading, tlDistinctRq);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, tlDistinctRq);
			
			// The keepOldSelectedValuesSelected flag is captured by the callback and passed to the
			// view, which decides whether earlier selections survive the new value lists.
			stlDtoManager.loadDistinctValues(tlDistinctRq, new AsyncCallbackNotification<TLDistinctRsp>(new AsyncCallback<TLDistinctRsp>() {
				public void onSuccess(TLDistinctRsp result) {
					// If the operation was successful->remove the ajaxLoader from the DistinctValuesLoadingState
					((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).hideDistinctValuesLoadingState();
					// Lowered before the auto-query below, so the overview that follows does not
					// ask for another refresh.
					setRefreshSearcher(false);
					
					STLDistinctRsp stlDistinctRsp = result.getData();
					checkAndDisplayPartialsErrorsLoadDistinctValues(stlDistinctRsp);
					// Filter-listBoxes received the loaded new data							
					((TransactionlogOverviewView) view).setDistinctFilterValues(stlDistinctRsp.getFields(), keepOldSelectedValuesSelected);
					
					// set stats
					((TransactionlogOverviewView) view).setLogStats(result, ((TransactionlogOverviewView) view).getDateFrom());
					
					// Update after every criteria-change
					if(((TransactionlogOverviewView) view).isAutoQueryOverview() == true) {
						// Loading DistinctValues was successful -> Query Overview every time, the data is changed,
						// if it's activated in the filterArea
						queryOverview(false);
					}
				}
				
				// A failed distinct load leaves the list boxes and results out of step with the
				// filters, so both are cleared; refreshSearcher stays as it was.
				public void onFailure(Throwable caught) {
					// If the operation failed->remove the ajaxLoader the DistinctValuesLoadingState
					((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).hideDistinctValuesLoadingState();
					
					// Clear all data, which are using indices (ListBoxes) or panels (SegmentTree, LogStats), which could change its index while doing actions
					clearDistinctFilterValuesAndQueryResultTable();
				}
			}, logAction, false));
		} else {
			// Shown both in the log and as a user notification, because no request is sent without
			// a segment.
			SpiritGwtApplicationAccess.get().log().warn("No IndexSegment selected!");
			SpiritGwtApplicationAccess.get().notification().warn("No IndexSegment selected!", "At least 1 IndexSegment has to be selected!");
		}
	}
	
	/**
	 * Queries one page of log entries that match the selected segments, dates, filter values,
	 * index text and id. A false nextPage starts from the first page; a true value asks the server
	 * for the following page and tells the view to append. Most of the start of the method only
	 * logs the current view state.
	 */
	@Override
	public void queryOverview(boolean nextPage) {
		SpiritGwtApplicationAccess.get().log().trace("QueryOverview");

		// The logging reads the active fields, selected values, dates, segments, text and id from
		// the view. The request below reads the view again.
		SpiritGwtApplicationAccess.get().log().info("------ActiveDistinctValues---------");
		for(DistinctField currentDistinctValue : ((TransactionlogOverviewView) view).getActiveDistinctFields()) {
			SpiritGwtApplicationAccess.get().log().info(currentDistinctValue.getName());
		}
		SpiritGwtApplicationAccess.get().log().info("-----------------------------------");

		SpiritGwtApplicationAccess.get().log().info("--------SelectedDistinctFilterValues--------");
		for(STLDistinct currentDistinctValue : ((TransactionlogOverviewView) view).getSelectedDistinctFilterValues()) {
			SpiritGwtApplicationAccess.get().log().info(currentDistinctValue.getField());
			for(STLDistinctItem currentDistinctFilterValue : currentDistinctValue.getItems()) {
				SpiritGwtApplicationAccess.get().log().info("  " + currentDistinctFilterValue.getValue());				
			}
		}
		SpiritGwtApplicationAccess.get().log().info("--------------------------------------------");

		SpiritGwtApplicationAccess.get().log().info("----------Selected Dates------------");
		SpiritGwtApplicationAccess.get().log().info("DateFrom: " + formatDate(((TransactionlogOverviewView) view).getDateFrom()));
		SpiritGwtApplicationAccess.get().log().info("DateTo: " + formatDate(((TransactionlogOverviewView) view).getDateTo()));
		SpiritGwtApplicationAccess.get().log().info("------------------------------------");
		
		SpiritGwtApplicationAccess.get().log().info("----------Selected SegmentInfos------------");
		for(STLSegmentInfo currentSegmentInfo : ((TransactionlogOverviewView) view).getSelectedSegmentInfos()) {
			SpiritGwtApplicationAccess.get().log().info(currentSegmentInfo.getSegName());
			SpiritGwtApplicationAccess.get().log().info(currentSegmentInfo.getSegStartTime());
		}
		SpiritGwtApplicationAccess.get().log().info("-------------------------------------------");

		SpiritGwtApplicationAccess.get().log().info("--------Selected Text and Id---------");
		SpiritGwtApplicationAccess.get().log().info("IndexText: " + ((TransactionlogOverviewView) view).getIndexText());
		SpiritGwtApplicationAccess.get().log().info("IndexId: " + ((TransactionlogOverviewView) view).getIndexId());
		SpiritGwtApplicationAccess.get().log().info("-------------------------------------");

		
		
		// The same segment guard as in loadDistinctValues: with no selected segment, only a
		// warning is produced.
		final ArrayList<STLSegmentInfo> selectedSegmentInfos = new ArrayList<STLSegmentInfo>(((TransactionlogOverviewView) view).getSelectedSegmentInfos());
		if(selectedSegmentInfos.size() > 0) {
			// The statement is always built here, even from an empty selection, so index text and
			// id still take part in an overview query.
			String statement = createFilterStatement(((TransactionlogOverviewView) view).getSelectedDistinctFilterValues());
			String dateFrom = getDateFromFormatted();
			String dateTo = getDateToFormatted();
			String searcherStateID = null;
			boolean refreshSearcher = isRefreshSearcher();
			// resetPage is the inverse of nextPage: a fresh query (false) gives resetPage true,
			// and a paging request (true) gives false.
			boolean resetPage = !nextPage;
			// Page size for each overview request; each call asks for at most 20 entries.
			int maxResults = 20;
			
			SpiritGwtApplicationAccess.get().log().info("-------QueryOverview-----------");
			SpiritGwtApplicationAccess.get().log().info("DateFrom: " + dateFrom);
			SpiritGwtApplicationAccess.get().log().info("DateTo: " + dateTo);
			SpiritGwtApplicationAccess.get().log().info("Statement: " + statement);
			SpiritGwtApplicationAccess.get().log().info("RefreshSearcher: " + refreshSearcher);
			SpiritGwtApplicationAccess.get().log().info("ResetPage: " + resetPage);
			SpiritGwtApplicationAccess.get().log().info("MaxResults: " + maxResults);
			SpiritGwtApplicationAccess.get().log().info("-------------------------------");
			
			STLOverviewRq stlOverviewRq = new STLOverviewRq(statement, dateFrom, dateTo, searcherStateID, refreshSearcher, resetPage, maxResults);
			stlOverviewRq.setSegments(selectedSegmentInfos);
			final TLOverviewRq tlOverviewRq = new TLOverviewRq(stlOverviewRq);
			
			final String logAction = "Loading query overview";
			final String logActionLoading = logAction +" ...";
			final String logActionFinished = logAction + " finished!";
			final String logActionError = logAction + " failed!";

			SpiritGwtApplicationAccess.get().log().info(logActionLoading, tlOverviewRq);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, tlOverviewRq);
			((TransactionlogOverviewView) view).showResultListOverviewLoadingState(nextPage);
			// The query is sent through the shared STLDtoManager, which also keeps the cache
			// records that loadBuffers reads later.
			stlDtoManager.queryOverview(tlOverviewRq, new AsyncCallbackNotification<TLOverviewRsp>(new AsyncCallback<TLOverviewRsp>() {
				// A failed query empties the result table so that no stale rows stay next to the
				// failure state.
				public void onFailure(Throwable caught) {
					((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).showResultListOverviewDataStatusFailed();
					clearOverviewResultTable();
				}

				// On success the refresh flag is lowered, partial errors are shown, and the page
				// is handed to the view with the total count.
				public void onSuccess(TLOverviewRsp result) {
					((TransactionlogOverviewView) TransactionlogOverviewPresenterImpl.this.view).showResultListOverviewDataStatusNoResult();
					setRefreshSearcher(false);
					
					checkAndDisplayPartialsErrorsQueryOverview(result.getData());

					// Converts the response to view entries; the count of these is the size of
					// this page, not the full match count.
					ArrayList<STLDto> foundStlDtos = result.getData().toSTLDtoList();
					SpiritGwtApplicationAccess.get().log().info("Found logs: " + foundStlDtos.size(), foundStlDtos);
					// getVisitedDocs is taken as the total number of matching logs. With 57
					// matches and a page size of 20, the first page holds 20 entries and this
					// total is 57.
					int amountOfAllStlDtos = result.getData().getVisitedDocs();
					SpiritGwtApplicationAccess.get().log().info("Amount of all available logs: " + amountOfAllStlDtos);
					
					// Show Data in TableResultOverview (Paged)
					((TransactionlogOverviewView) view).setResultListOverview(foundStlDtos, amountOfAllStlDtos, nextPage);
					if (amountOfAllStlDtos > foundStlDtos.size()) {
					// More items available
					}
				}
			}, logAction, false));
		} else {
			SpiritGwtApplicationAccess.get().log().warn("No IndexSegment selected!");
			SpiritGwtApplicationAccess.get().notification().warn("No IndexSegment selected!", "At least 1 IndexSegment has to be selected");
		}
	}

	/**
	 * Supplies the content buffers whose ids the callback lists. It serves them from the entry's
	 * cache record when it can, and otherwise asks the server only for the missing ids. A null
	 * entry or a null callback raises IllegalArgumentException. If getCreateStlViewDto returns
	 * null, no callback method runs.
	 */
	@Override
	public void loadBuffers(STLDto stlDto, BuffersLoadedCallback callbackBuffersLoaded) {
		if(stlDto == null) {
			throw new IllegalArgumentException("Given STLDto to load its buffers is NULL!");
		}
		if(callbackBuffersLoaded == null) {
			throw new IllegalArgumentException("Given Callback(s) to call, when the BuffersLoad was successful are NULL!");
		}
		
		// ************* Get CacheRecord(STLViewDto) to check locally if the requested BufferIds are already loaded *******
		STLViewDto stlViewDto = stlDtoManager.getCreateStlViewDto(stlDto);
		// The loop sorts each requested id into cached buffers and ids still to fetch. With ids
		// {a, b, c} and only b cached, loadedStlBuffers holds b and bufferIdsNotLoaded holds a and
		// c.
		if(stlViewDto != null) {
			List<String> bufferIdsNotLoaded = new ArrayList<String>();
			List<STLBuffer> loadedStlBuffers = new ArrayList<STLBuffer>();
			
			// check respectively get the Buffers with the given Ids
			List<String> bufferIdsToLoad = callbackBuffersLoaded.getIds();
			// The ids come from the callback, so the caller decides which buffers are wanted.
			for(String currentBufferIdToLoad : bufferIdsToLoad) {
				STLBuffer stlBuffer = stlViewDto.getLoadedBuffer(currentBufferIdToLoad);
				
				if(stlBuffer == null) {
					bufferIdsNotLoaded.add(currentBufferIdToLoad);
				} else {
					loadedStlBuffers.add(stlBuffer);
				}
			}
			
			// Call buffersLoadSuccess of callbackBuffersLoaded-Interface
			if(bufferIdsNotLoaded.size() == 0) {
				// Local caching fully worked
				SpiritGwtApplicationAccess.get().log().info("LoadTLBuffers: Buffers were loaded from cache");
				// Every id was found in the cache, so the caller gets all the buffers and an empty
				// missing list, and no RPC is sent.
				callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsNotLoaded);
				// Listeners registered on the cache record are told about each delivered buffer
				// after the caller's own callback has run.
				for(STLBuffer currentStlBuffer : loadedStlBuffers) {
					stlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
				}
				// Ends here so that the remote request below is built only when at least one id is
				// missing.
				return;
			}
			
			// ******** Buffers from cache are loaded, but now the not loaded ones has to be loaded via RPC ********
			STLSegmentInfo stlSegmentInfo = stlViewDto.getStlDto().getSegRef();
			String[] bufferIdsNotLoadedArray = bufferIdsNotLoaded.toArray(new String[bufferIdsNotLoaded.size()]);
			STLBufferRqSegment stlBufferRqSegment = new STLBufferRqSegment(stlSegmentInfo, bufferIdsNotLoadedArray);
			STLBufferRq stlBufferRq = new STLBufferRq(stlBufferRqSegment);
			TLBuffersRq tlBuffersRq = new TLBuffersRq(stlBufferRq);
			
			final String logAction = "Loading Log-Content-Buffers";
			final String logActionLoading = logAction +" ...";
			final String logActionFinished = logAction + " finished!";
			final String logActionError = logAction + " failed!";
			SpiritGwtApplicationAccess.get().log().info(logActionLoading, tlBuffersRq);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, tlBuffersRq);
			// Uses the RPC service directly rather than STLDtoManager, and the anonymous callback
			// captures the lists built above.
			rpcService.loadTLBuffers(tlBuffersRq, new AsyncCallbackNotification<TLBuffersRsp>(new AsyncCallback<TLBuffersRsp>() {
	    		public void onFailure(Throwable caught) {
	    			// On failure the caller gets only the error; the buffers already found in the
	    			// cache are not handed over in this case.
	    			callbackBuffersLoaded.buffersLoadFailed(caught);
				}
				public void onSuccess(TLBuffersRsp result) {
					// Check which buffers are loaded and save them
					List<String> bufferIdsStillNotLoaded = new ArrayList<String>();
					// Only the ids that were sent are checked. Any id the answer lacks is logged
					// and passed back as still missing.
					for(String currentBufferIdNotLoaded : bufferIdsNotLoaded) {
						STLBuffer stlBuffer = result.getData().getBuffers().get(currentBufferIdNotLoaded);
						if(stlBuffer == null) {
							bufferIdsStillNotLoaded.add(currentBufferIdNotLoaded);
							SpiritGwtApplicationAccess.get().log().warn("LoadTLBuffers: Buffer with ID '" + currentBufferIdNotLoaded + "' NOT found");
						} else {
							// Is the saved StlViewDto still the same, because the ListDisplay may have changed and therefore the CacheRecord could be changed
							// -> re-call getCreateStlViewDto() and check if the reference to the stlViewDto is still the same!?
							stlViewDto.addLoadedBuffer(stlBuffer);
							loadedStlBuffers.add(stlBuffer);
						}
					}
					
					if(bufferIdsStillNotLoaded.size() == 0) {
						SpiritGwtApplicationAccess.get().log().info("LoadTLBuffers: Buffers were loaded via RPC");
					}
					// The second argument is the list of requested ids that the answer did not
					// contain. On the cache-only path above it is empty.
					callbackBuffersLoaded.buffersLoadSuccess(loadedStlBuffers, bufferIdsStillNotLoaded);
					// loadedStlBuffers now holds both the cached and the fetched buffers, so
					// listeners fire for every buffer handed to the caller.
					for(STLBuffer currentStlBuffer : loadedStlBuffers) {
						stlViewDto.callBufferLoadedListeners(currentStlBuffer.getId());
					}
				}
			}, logAction, false));
			
			
			// TODO Hinzufügen von durch andere Komponenten oder parallelen Lade-operationen gleichzeitig geladener BufferIds
			// in die BufferIds-Liste, welche der Anfrage hinzugefügt werden
		}
	}

	/**
	 * Returns null for a null date. Otherwise it gives twelve digits in the order year, month,
	 * day, hour and minute, which is the format sent as dateFrom and dateTo.
	 */
	protected String formatDate(Date date) {
		if(date == null) {
			return null;
		}
		
		DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMddHHmm");
		return format.format(date);
	}
	
	protected String getDateFromFormatted() {
		return formatDate(((TransactionlogOverviewView) view).getDateFrom());
	}

	protected String getDateToFormatted() {
		return formatDate(((TransactionlogOverviewView) view).getDateTo());
	}
	
	/**
	 * Joins the keys of the given fields with commas and, when asked, adds the DUR field at the
	 * end. For example, keys LevelName and Host give "LevelName,Host,DUR". An empty list gives ""
	 * with no DUR, and a null list raises IllegalArgumentException.
	 */
	protected String createDistinctFields(List<DistinctField> distinctFields, boolean addDurationStatistics) {
		if(distinctFields == null) {
			throw new IllegalArgumentException("Given DistinctFields to create the DistinctFieldsArray from is NULL!");
		}
		StringBuilder fields = new StringBuilder();

		// The comma goes before every key except the first, so no separator appears at either end.
		for (int i = 0; i < distinctFields.size(); i++) {
			if (i > 0) {
				fields.append(",");
			}
			
			fields.append(distinctFields.get(i).getKey());
		}
		
		// The size check keeps an empty list from turning into ",DUR".
		if(addDurationStatistics  && (distinctFields.size() > 0) ) {
			fields.append(",DUR");
		}
		
		return fields.toString();
	}
	
	/**
	 * The view's index text and id are passed along with the filter values, so one statement
	 * carries all three criteria.
	 */
	protected String createFilterStatement(List<STLDistinct> distinctValues) {
		return UtilTransactionlog.get().createFilterStatement(distinctValues, ((TransactionlogOverviewView) view).getIndexText(), ((TransactionlogOverviewView) view).getIndexId());
	}	
	
	/**
	 * Forwards to the static helper of UtilTransactionlog.
	 */
	protected String prepareStringForQuery(String stringToPrepare) {
		UtilTransactionlog.get();
		return UtilTransactionlog.prepareStringForQuery(stringToPrepare);
	}
	
	/**
	 * Splits and populates the already loaded LogIndexes
	 */
	@Override
	public void splitAndPopulateIndexSegments() {
		// Works only from the stored response of the last successful index load; with no such load
		// yet, it only logs a warning.
		if(lastTlIndexSegmentRsp != null) {
			try {
				// The split logic is read from the view on every call, so changing it and calling
				// this method rebuilds the tree without another server request.
				ArrayList<STLIndexSplit> stlIndexSplits = lastTlIndexSegmentRsp.getData().splitIndexes(((TransactionlogOverviewView) view).getIndexSplitLogic(), true);
				((TransactionlogOverviewView) view).setIndexSegmentTreeInput(stlIndexSplits);
			} catch (Exception ex) {
				// A split error is logged and shown to the user, and the tree keeps its previous
				// input.
				String errorMsg = "Error during the IndexSegment-Splitting!";
				SpiritGwtApplicationAccess.get().log().error(errorMsg, ex);
				SpiritGwtApplicationAccess.get().notification().error(errorMsg, errorMsg, ex);
			}	
		} else {
			SpiritGwtApplicationAccess.get().log().warn("There are no IndexSegments to split!");
		}
	}
	
	/**
	 * Populates the IndexSegmentTree with the last loaded IndexSegments
	 */
	protected void populateIndexSegmentTree() {
		// Called after a successful index load; all the work is done by
		// splitAndPopulateIndexSegments.
		SpiritGwtApplicationAccess.get().log().trace("populateIndexSegmentTree");
		splitAndPopulateIndexSegments();
	}
	
	@Override
	public void getTransactionlogDetailPresenter(final AsyncCallback<TransactionlogDetailPresenter> callback) {
		// The detail presenter belongs to a sub-module that is looked up by its ID and cast to
		// TransactionlogDetailModule.
		TransactionlogDetailModule transactionlogDetailModule = (TransactionlogDetailModule) getModule().getSubModule(TransactionlogDetailModule.ID);
		
		// The sub-module creates its presenter asynchronously; the load start and finish hooks are
		// left empty here.
		transactionlogDetailModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
			public void onLoadStart() {}
			public void onLoadFinished() {}
			
			@Override
			public void onCreated(Presenter<?,?> createdInstance) {
				// The created instance is cast before it is handed on; a creation failure is
				// passed to the caller's onFailure as it is.
				callback.onSuccess((TransactionlogDetailPresenter) createdInstance);
			}
			
			public void onCreateFailed(Throwable reason) {
				callback.onFailure(reason);
			}
		});
	}
	
	@Override
	public STLDtoManager getStlDtoManager() {
		return stlDtoManager;
	}

	/**
	 * Set if a Log-Operation requires to refresh the SearchIndex
	 * @param refreshSearcher
	 */
	@Override
	public void setRefreshSearcher(boolean refreshSearcher) {
		// Raised by loadIndexAndSegments and lowered by the success callbacks of the loads.
		this.refreshSearcher = refreshSearcher;
	}
	
	/**
	 * Specifies whether a refresh of the SearchIndex is done
	 * @return
	 */
	@Override
	public boolean isRefreshSearcher() {
		return refreshSearcher;
	}
	
	/**
	 * The endpoint is stored on the shared STLDtoManager; it is not kept in this presenter.
	 */
	@Override
	public void setEndpointUrl(WSE endpoint) {
		stlDtoManager.setStlSoapEndpoint(endpoint);
	}
	
	protected void clearOverviewResultTable() {
		((TransactionlogOverviewView) view).clearResultListOverview();
	}

	protected void clearDistinctFilterValues() {
		((TransactionlogOverviewView) view).clearDistinctFilterValues();
	}

	/**
	 * Clears both the distinct filter lists and the results, for any case where either could point
	 * at data that no longer matches.
	 */
	protected void clearDistinctFilterValuesAndQueryResultTable() {
		clearDistinctFilterValues();
		clearOverviewResultTable();		
	}
	
	public void onPassivate() {
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-onPassivate");
	}
	
	/**
	 * Actualization of dates and receiving of STLSegmentInfos and preselect them
	 * Also at the absence of one date, this method works
	 */
	public void setFilterIndex(Date dateFrom, Date dateTo, String filterIndexId, String filterIndexText, boolean keepOldSelectedSegments) {
		// Fills in a missing date from the other one, so a single date becomes a range of one
		// moment. It clears the old filter values and results, selects the segments that fall
		// within the range, and then writes the index id, text and dates into the view. When both
		// dates are null, nothing is changed.
		Date dateFromActual = dateFrom;
		Date dateToActual = dateTo;

		SpiritGwtApplicationAccess.get().log().debug("setFilterIndex: ");
		if(SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
			if(dateFrom != null) {
				SpiritGwtApplicationAccess.get().log().debug("dateFrom: " + dateFrom.toLocaleString());	
			} else {
				SpiritGwtApplicationAccess.get().log().debug("dateFrom: null");
			}
			if(dateTo != null) {
				SpiritGwtApplicationAccess.get().log().debug("dateTo: " + dateTo.toLocaleString());
			} else {
				SpiritGwtApplicationAccess.get().log().debug("dateTo: null");
			}
		}
		SpiritGwtApplicationAccess.get().log().debug("filterIndexId: " + filterIndexId);
		
		// ---------------- Check the dates ----------------
		if(dateFrom == null) {
			// The early return comes before any clearing, so a call with no dates leaves the
			// filters and results as they are.
			if(dateTo == null) {
				SpiritGwtApplicationAccess.get().log().debug("both dates are null -> doing nothing");
				return;
			} else {
				SpiritGwtApplicationAccess.get().log().debug("using DateTo for DateFrom");
				dateFromActual = dateTo;
			}
		} else if(dateTo == null) {
			SpiritGwtApplicationAccess.get().log().debug("using DateFrom for DateTo");
			dateToActual = dateFrom;
		}
		SpiritGwtApplicationAccess.get().log().debug("actual dateFrom: " + dateFromActual.toLocaleString());
		SpiritGwtApplicationAccess.get().log().debug("actual dateTo: " + dateToActual.toLocaleString());
		
		// Cleared before new segments are selected, because the old values belong to the earlier
		// selection.
		this.clearDistinctFilterValuesAndQueryResultTable();
		
		// The segments are looked up by date range from the manager, not from the view.
		ArrayList<STLSegmentInfo> segmentInfosWithinDateRange = stlDtoManager.getIndexSegmentsWithinDateRange(dateFromActual, dateToActual);		
		// An empty result keeps the previous segment selection; only a non-empty list replaces or
		// extends it, depending on keepOldSelectedSegments.
		if(segmentInfosWithinDateRange.size() > 0) {
			((TransactionlogOverviewView) view).setSelectedSegmentInfos(segmentInfosWithinDateRange, false, keepOldSelectedSegments);
		}

		// A null or empty id is written as "", so the view field is cleared and not left with an
		// old value.
		if((filterIndexId != null) && (!filterIndexId.isEmpty())) { // Value may be null to clear the field
			((TransactionlogOverviewView) view).setIndexId(filterIndexId, false);
		} else {
			((TransactionlogOverviewView) view).setIndexId("", false);
		}
		
		if((filterIndexText != null) && (!filterIndexText.isEmpty())) {	// Value may be null to clear the field
			((TransactionlogOverviewView) view).setIndexText(filterIndexText, false);
		} else {
			((TransactionlogOverviewView) view).setIndexText("", false);
		}
		((TransactionlogOverviewView) view).setDates(dateFromActual, dateToActual, false);
	}

	/**
	 * Shows partial errors only when getPartialErrorsAsString returns text. The full text and the
	 * tooltip go to the index-segment error area.
	 */
	protected void checkAndDisplayPartialsErrorsLoadIndexAndSegments(STLBaseRsp stlBaseRsp) {
		String methodName = "Loading IndexSegments";
		String[] partialErrors = getPartialErrorsAsString(stlBaseRsp, methodName);
		if(partialErrors != null) {
			SpiritGwtApplicationAccess.get().log().debug("Showing partial error");
			
        	// Notify user about possible partial errors
			((TransactionlogOverviewView) view).showPartialErrorsLoadIndexSegments(methodName + ": Partial errors", partialErrors[0], partialErrors[1]);
		}
	}
	
	protected void checkAndDisplayPartialsErrorsLoadDistinctValues(STLBaseRsp stlBaseRsp) {
		String methodName = "Loading DistinctValues";
		String[] partialErrors = getPartialErrorsAsString(stlBaseRsp, methodName);
		if(partialErrors != null) {
			SpiritGwtApplicationAccess.get().log().debug("Showing partial error");
			
        	// Notify user about possible partial errors
			((TransactionlogOverviewView) view).showPartialErrorsLoadDistinctValues(methodName + ": Partial errors", partialErrors[0], partialErrors[1]);
		}	
	}

	protected void checkAndDisplayPartialsErrorsQueryOverview(STLBaseRsp stlBaseRsp) {
		String methodName = "Query Overview";
		String[] partialErrors = getPartialErrorsAsString(stlBaseRsp, methodName);
		if(partialErrors != null) {
			SpiritGwtApplicationAccess.get().log().debug("Showing partial error");
			
        	// Notify user about possible partial errors
			((TransactionlogOverviewView) view).showPartialErrorsQueryOverview(methodName + ": Partial errors", partialErrors[0], partialErrors[1]);
		}	
	}
	
	/**
	 * Builds display text for the errors of an unsuccessful response, as a two-element array of
	 * full text and tooltip. It returns null when the response is null, when it reports success,
	 * or when it fails with a null or empty error list, so callers show nothing in those cases.
	 */
	protected String[] getPartialErrorsAsString(STLBaseRsp stlBaseRsp, String methodName) {
		SpiritGwtApplicationAccess.get().log().debug("Create partial errors as string for method '" + methodName + "'");
		// Check for partial errors
		if((stlBaseRsp != null) && (stlBaseRsp.isSuccess() == false)) {
			List<STLRspError> partialErrors = stlBaseRsp.getErrors();
			SpiritGwtApplicationAccess.get().log().debug("PartialError-Size: " + (partialErrors != null ? partialErrors.size() : 0));
			// [0] = full error text, [1] = tooltip
			String[] partialErrorContainer = null;
			// A failed response with no listed errors falls through and returns the still-null
			// container.
			if( (partialErrors != null) && (partialErrors.isEmpty() == false) ) {
				String errorToolTip = "";
				String textError = "The following " + partialErrors.size() + " partial error(s) occurred:";
				// The text adds to one string per error. With two errors, the full text starts
				// with "The following 2 partial error(s) occurred:" and then gives blocks headed
				// (1/2) and (2/2). The tooltip gets lines such as "Query Overview: PARTIAL ERROR
				// (1):" followed by each error code.
				for(int i=0;i<partialErrors.size();i++) {
					STLRspError currentPartialError = partialErrors.get(i);
					StringBuilder textErrorPartial = new StringBuilder();
					int counter = i+1;
					textErrorPartial.append("\n\n");
					textErrorPartial.append("================================================= PARTIAL ERROR (" + counter + "/" + partialErrors.size() + ") ===================================================");
					textErrorPartial.append("\n\n");
					textErrorPartial.append("---SEVERITY---\n" + currentPartialError.getSeverity());
					textErrorPartial.append("\n\n");
					textErrorPartial.append("---CODE---\n" + currentPartialError.getCode());
					textErrorPartial.append("\n\n");
					textErrorPartial.append("---LOCATION---\n" + currentPartialError.getLocation());
					textErrorPartial.append("\n\n");
					textErrorPartial.append("---CONTEXT---\n" + currentPartialError.getContext());
					textErrorPartial.append("\n\n");
					textErrorPartial.append("---STACKTRACE---\n" + currentPartialError.getStacktrace());
					textError = textError + textErrorPartial.toString();
					errorToolTip = errorToolTip + methodName + ": PARTIAL ERROR (" + counter + "):\n" + currentPartialError.getCode() + "\n\n";
					// A new array is made on every pass, but it holds the strings built so far, so
					// the one left after the last pass holds the text of all errors.
					partialErrorContainer = new String[2];
					partialErrorContainer[0] = textError;
					partialErrorContainer[1] = errorToolTip;
				}
			}
			return partialErrorContainer;
		}
		SpiritGwtApplicationAccess.get().log().debug("Response is NULL or has no errors");
		return null;
	}
	
	/**
	 * Convert distinctField-Presets from String to CodeObject for saving them
	 * @param presetsToConvert String-Values in Presets with format: "LevelName-InitHost-Device-Actor-Action"
	 * @return
	 * @throws CodeSystemException 
	 */
	protected LogFilterDistinctPresets convertPresetsValueDistinctFieldStringToCodeObject(List<String> presetsToConvert) throws CodeSystemException {
		// Turns each preset string into a preset object whose key is the original string and whose
		// distinctFields attribute holds the same names joined by commas. For example,
		// "Level-Host-Actor" gives the key "Level-Host-Actor" and the fields "Level,Host,Actor".
		// The list must not be null.
		LogFilterDistinctPresets logFilterPresets = new LogFilterDistinctPresets();
		for (String currentPreset: presetsToConvert) {
			LogFilterDistinctPreset newPreset = new LogFilterDistinctPreset();
			newPreset.setAttribute("key", currentPreset);
			// Splitting on "-" means no field name may itself contain a hyphen, or it would become
			// two fields.
			String[] distinctFieldsFromPreset = currentPreset.split("-");
			String distinctFields = "";
			Iterator<String> iteratorDistinctFields = Arrays.asList(distinctFieldsFromPreset).iterator();
			while (iteratorDistinctFields.hasNext()) {
				String currentDistinctField = iteratorDistinctFields.next();
				distinctFields = distinctFields + currentDistinctField;
				if(iteratorDistinctFields.hasNext()) {
					distinctFields = distinctFields + ",";
				}
			}
			newPreset.setAttribute("distinctFields",distinctFields);
			logFilterPresets.addChild(newPreset);
		}
		return logFilterPresets;		
	}
	
	/**
	 * Convert distinctField-Presets from CodeObject to String for loading them
	 * @param presetsToConvert Values in Presets in distinctFields from Code-Object
	 * @return Convert to String-Values in Presets with format: "LevelName-InitHost-Device-Actor-Action"
	 */
	protected List<String> convertPresetsValueDistinctFieldCodeObjectToString(LogFilterDistinctPresets presetsToConvert) {
		// The reverse of the string-to-object conversion: each preset's field names are joined
		// with "-", so fields Level, Host and Actor give "Level-Host-Actor". A null container or a
		// null preset list gives an empty list.
		List<String> logFilterPresets = new ArrayList<String>();
		if (presetsToConvert != null) {
			if (presetsToConvert.getPresets()!= null) {
				for (LogFilterDistinctPreset currentPreset: presetsToConvert.getPresets()) {
					GWT.log("currentPreset: " + currentPreset.getKey());
					String newPreset = "";
					// The separator goes only between names, so a single field gives just its name
					// and no hyphen.
					Iterator<String> iteratorDistinctFields = currentPreset.getDistinctFields().iterator();
					while (iteratorDistinctFields.hasNext()) {
						String currentDistinctField = iteratorDistinctFields.next();
						newPreset = newPreset + currentDistinctField;
						if(iteratorDistinctFields.hasNext()) {
							newPreset = newPreset + "-";
						}
						GWT.log("NewPresetConstruction: " + newPreset);
					}
					logFilterPresets.add(newPreset);
				}
			}
		}
		return logFilterPresets;		
	}
		
	/**
	 * Load previously saved presets and show them for user selection in UI
	 *            
	 * @return List<String> List of loaded presets
	 */
	public List<String> loadPresetsDistinctFields() {
		// Starts as an empty list, so callers get an empty list, not null, when the configuration
		// holds no presets.
		List<String> loadedPresets = new ArrayList<String>();
		// moduleClientConfig comes from the base class; the double cast through Object assumes it
		// is a TransactionlogOverviewModuleConfig and fails with ClassCastException otherwise.
		TransactionlogOverviewModuleConfig clientConfig = (TransactionlogOverviewModuleConfig) (Object) moduleClientConfig;
		// Each step of the chain is checked for null before the next getter is used, and an empty
		// preset list is treated like a missing one.
		if (     clientConfig != null
			&& clientConfig.getLogFilterDistinctPresets() != null
			&& clientConfig.getLogFilterDistinctPresets().getPresets() != null
			&& clientConfig.getLogFilterDistinctPresets().getPresets().isEmpty() == false )
		{
			loadedPresets = this.convertPresetsValueDistinctFieldCodeObjectToString(clientConfig.getLogFilterDistinctPresets());
		}			
		return loadedPresets;		
	}
	
	/**
	 * Load previously saved presets and show them for user selection in UI
	 *            
	 * @return List<STLDistinctPresetItem> List of loaded presets
	 */
	public List<STLDistinctPresetItem> loadPresetsDistinctValues() {
		List<STLDistinctPresetItem> loadedPresets = new ArrayList<STLDistinctPresetItem>();
		// Same cast and the same null chain as for the field presets, but this one reads the
		// distinct-value presets.
		TransactionlogOverviewModuleConfig clientConfig = (TransactionlogOverviewModuleConfig) (Object) moduleClientConfig;
		if (     clientConfig != null
			 && clientConfig.getLogFilterDistinctValuesPresets() != null
			 && clientConfig.getLogFilterDistinctValuesPresets().getPresets() != null
			 && clientConfig.getLogFilterDistinctValuesPresets().getPresets().isEmpty() == false )
		{
			loadedPresets = this.convertPresetsValueDistinctValueCodeObjectToStlDistinctPresetItem(clientConfig.getLogFilterDistinctValuesPresets());
		}			
		return loadedPresets;		
	}
	
	/**
	 * Saves all presets of distinctFields
	 *            
	 * @param presetsToSave List of Strings of all distinctFields-Presets to be saved
	 */
	@Override
	public void savePresetsDistinctFields(List<String> presetsToSave) {
		// If the conversion throws, the error is shown and presetsConverted stays null. The write
		// request below is still built and sent with that null value.
		LogFilterDistinctPresets presetsConverted = null;
		try {
			presetsConverted = this.convertPresetsValueDistinctFieldStringToCodeObject(presetsToSave);
		} catch (CodeSystemException e) {
			SpiritGwtApplicationAccess.get().notification().error("ConvertPresetsValueDistinctFieldStringToCodeObject",e);
		}
		// The converted presets are stored under the TRANSACTIONLOG_FILTER_PRESET config key,
		// which is separate from the key used for the distinct-value presets.
		WriteSpiritGwtApplicationConfigRq writeRq = new WriteSpiritGwtApplicationConfigRq(SpiritGwtApplicationConfigInfo.TRANSACTIONLOG_FILTER_PRESET, presetsConverted);
		String action = "SavePresetDistinctFields";
		// A save failure is only written to the GWT log; success opens a centred dialog that
		// confirms the save.
		EhrRS_SpiritGwtApplicationConfig.Util.getInstance().writeSpiritGwtApplicationConfig(writeRq, new AsyncCallbackNotification<WriteSpiritGwtApplicationConfigRsp>(new AsyncCallback<WriteSpiritGwtApplicationConfigRsp>() {
			public void onFailure(Throwable caught) {
				GWT.log("WriteSpiritGwtApplicationConfigRsp-failed");
			}
			
			public void onSuccess(WriteSpiritGwtApplicationConfigRsp result) {
				GWT.log("WriteSpiritGwtApplicationConfigRsp-success");
				SpiritDialogBoxInfoText dialogBoxNotificationMessage = new SpiritDialogBoxInfoTextLabel("SavePresetDistinctFields", "Preset has been successfully saved.");
				dialogBoxNotificationMessage.center();
			}
		}, action));
	}
	
	/**
	 * Convert distinctValue-Presets from CodeObject to STLDistinctPresetItems for loading them
	 * @param presetsToConvert Values in Presets in distinctFields from Code-Object
	 * @return Convert to STLDistinctPresetItems
	 */
	protected List<STLDistinctPresetItem> convertPresetsValueDistinctValueCodeObjectToStlDistinctPresetItem(LogFilterDistinctValuesPresets presetsToConvert) {
		// Turns stored value presets into STLDistinctPresetItem objects that the view can list. A
		// null container or a null preset list gives an empty list.
		List<STLDistinctPresetItem> logFilterPresets = new ArrayList<STLDistinctPresetItem>();
		if (presetsToConvert != null) {
			if (presetsToConvert.getPresets() != null) {
				for (LogFilterDistinctValuesPreset currentPreset: presetsToConvert.getPresets()) {
					GWT.log("LogFilterDistinctValuesPreset: " + currentPreset.getKey());
					// Presets whose field list is null are dropped completely and never reach the
					// result.
					if (currentPreset.getDistinctFields() != null) {
						STLDistinctPresetItem newDistinctPresetItem = new STLDistinctPresetItem(currentPreset.getKey());
						for(LogFilterDistinctField currentLogFilterDistinctField : currentPreset.getDistinctFields()) {
							// Fields with a null value list are skipped. A field whose values are
							// all null or empty is still added, but with no items.
							if(currentLogFilterDistinctField.getDistinctValues() != null) {
								STLDistinct newDistinctValue = new STLDistinct(currentLogFilterDistinctField.getKey());
								GWT.log("STLDistinct: " + newDistinctValue.getField());
								
								for(String currentDistinctValue : currentLogFilterDistinctField.getDistinctValues()) {
									// Null and empty strings are left out, so a stored list such
									// as "ERROR" and "" gives one item.
									if(currentDistinctValue != null && ! currentDistinctValue.isEmpty()) {
										STLDistinctItem newDistinctItem = new STLDistinctItem();
										newDistinctItem.setValue(currentDistinctValue);
										newDistinctValue.getItems().add(newDistinctItem);
										GWT.log("STLDistinctItem: " + newDistinctItem.getValue());
									}
								}
								newDistinctPresetItem.getSTLDistincts().add(newDistinctValue);
							}
						}
						logFilterPresets.add(newDistinctPresetItem);
					}
				}
			}
		}
		return logFilterPresets;		
	}
	
	/**
	 * Convert distinctValue-Presets from STLDistinctPresetItems to CodeObject for saving them
	 * @param presetsToConvert Presets as STLDistinctPresetItems
	 * @return Convert To Code-Object
	 * @throws CodeSystemException 
	 */
	protected LogFilterDistinctValuesPresets convertPresetsValueDistinctValueStlDistinctToCodeObject(List<STLDistinctPresetItem> presetsToConvert) throws CodeSystemException {
		// Writes each preset item as a preset object. The key is the display name, and each field
		// is a child with the field key and its item values joined by commas. For example, a
		// preset with the field LevelName and items ERROR and FATAL gives one child with
		// distinctValues "ERROR,FATAL". A null list gives an empty container.
		LogFilterDistinctValuesPresets logFilterPresets = new LogFilterDistinctValuesPresets();
		if (presetsToConvert != null) {
			for (STLDistinctPresetItem currentPreset: presetsToConvert) {
				LogFilterDistinctValuesPreset newPreset = new LogFilterDistinctValuesPreset();
				// The display name becomes the key, which the loading conversion reads back as the
				// name of the STLDistinctPresetItem.
				newPreset.setAttribute("key", currentPreset.getDisplayName());
				for(STLDistinct currentDistinctField : currentPreset.getSTLDistincts()) {
					LogFilterDistinctField newDistinctField = new LogFilterDistinctField();
					newDistinctField.setAttribute("key", currentDistinctField.getField());
					String newDistinctItems = "";
					// Items are joined with commas, so an item value that itself contains a comma
					// cannot be told apart from two values when it is read back.
					Iterator<STLDistinctItem> iteratorDistinctItems = currentDistinctField.getItems().iterator();
					while (iteratorDistinctItems.hasNext()) {
						STLDistinctItem currentDistinctItem = iteratorDistinctItems.next();
						newDistinctItems = newDistinctItems + currentDistinctItem.getValue();
						if(iteratorDistinctItems.hasNext()) {
							newDistinctItems = newDistinctItems + ",";
						}
						GWT.log("NewPresetConstruction: " + newDistinctItems);
					}
					newDistinctField.setAttribute("distinctValues",newDistinctItems);
					newPreset.addChild(newDistinctField);
				}
				logFilterPresets.addChild(newPreset);
			}
		}
		return logFilterPresets;		
	}
	
	/**
	 * Saves all selected preset of distinctValues
	 *            
	 * @param presetsToSave List of all distinctValues-Presets to be saved
	 */
	@Override
	public void savePresetsDistinctValues(List<STLDistinctPresetItem> presetsToSave) {
		// As in savePresetsDistinctFields, a conversion error is only reported, and the request
		// still goes out with a null payload.
		LogFilterDistinctValuesPresets presetsConverted = null;
		try {
			presetsConverted = this.convertPresetsValueDistinctValueStlDistinctToCodeObject(presetsToSave);
		} catch (CodeSystemException e) {
			SpiritGwtApplicationAccess.get().notification().error("convertPresetsValueDistinctValueStlDistinctToCodeObject",e);
		}
		// Stored under TRANSACTIONLOG_FILTER_PRESET_DISTINCT_VALUES, so saving value presets does
		// not replace the field presets.
		WriteSpiritGwtApplicationConfigRq writeRq = new WriteSpiritGwtApplicationConfigRq(SpiritGwtApplicationConfigInfo.TRANSACTIONLOG_FILTER_PRESET_DISTINCT_VALUES, presetsConverted);
		String action = "SavePresetsDistinctValues";
		// Failure is only logged to the GWT log; success opens the same kind of confirmation
		// dialog as the field-preset save.
		EhrRS_SpiritGwtApplicationConfig.Util.getInstance().writeSpiritGwtApplicationConfig(writeRq, new AsyncCallbackNotification<WriteSpiritGwtApplicationConfigRsp>(new AsyncCallback<WriteSpiritGwtApplicationConfigRsp>() {
			public void onFailure(Throwable caught) {
				GWT.log("SavePresetsDistinctValues-failed");
			}
			
			public void onSuccess(WriteSpiritGwtApplicationConfigRsp result) {
				GWT.log("SavePresetsDistinctValues-success");
				SpiritDialogBoxInfoText dialogBoxNotificationMessage = new SpiritDialogBoxInfoTextLabel("SavePresetsDistinctValues", "Preset has been successfully saved.");
				dialogBoxNotificationMessage.center();
			}
		}, action));
	}
}
