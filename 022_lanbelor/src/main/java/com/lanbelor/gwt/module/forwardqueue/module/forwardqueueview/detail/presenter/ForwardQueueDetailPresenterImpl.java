/*
 * Drives the detail view for one forward queue entry through RPC calls to the forward queue
 * service. setForwardQueueDto records the chosen entry in activeItem and loads its details by
 * primary key; refresh repeats that load, and a successful delete triggers it. Retry and ignore
 * send lists of entries and show the result when exactly one entry comes back.
 * updateForwardQueueData uploads a data file for activeItem and adopts the server's returned entry
 * as the new activeItem. Every call starts a loading notification and is wrapped in
 * AsyncCallbackNotification with a log label.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view.ForwardQueueDetailView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.List;

public class ForwardQueueDetailPresenterImpl extends PresenterBase<ForwardQueueDetailPresenter, ForwardQueueDetailView> implements ForwardQueueDetailPresenter {

	/**
	 * Entry currently shown, null until setForwardQueueDto gets a non-null value. It is the key
	 * for refresh and updateForwardQueueData and the guard that drops stale detail responses; a
	 * successful data file update replaces it with the server's copy.
	 */
	private ForwardClientDto activeItem = null;
	
	/**
	 * Created through GWT.create; its RPC service carries every server call in this class.
	 */
	protected ClientFactoryForwardQueue clientFactoryForwardQueue = GWT.create(ClientFactoryForwardQueue.class);
	
	protected ForwardQueueGetConfigRsp moduleConfig;

	public ForwardQueueDetailPresenterImpl(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueDetailView view, ForwardQueueGetConfigRsp moduleConfig) throws Exception {
		super(moduleContext, view);
		// Stores the module config as given; the detail module passes its shared static config,
		// which stays null until loadConfig has succeeded.
		this.moduleConfig = moduleConfig;
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		// Links the view back to this presenter and reports success synchronously, so
		// initialization continues right away.
		view.setPresenter(this);
		callback.onSuccess(true);
	}
	
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		// bind sets the presenter on the view again, then init runs, and only then is success
		// reported to the caller.
		bind();
		init();
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

	@Override
	public void bind() {
		view.setPresenter(this);
	}

	@Override
	public ForwardQueueDetailView getView() {
		return view;
	}
	
	private void init() {

	}

	@Override
	public void setForwardQueueDto(ForwardClientDto forwardClientDto) {
		SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueDto");
		// A null argument or one equal to activeItem changes nothing, so reselecting the shown
		// entry sends no request. Example: selecting A, A, then B issues two detail queries;
		// refresh is the way to reload the same entry.
		if (forwardClientDto != null && !forwardClientDto.equals(activeItem)) {
			activeItem = forwardClientDto;
			detailQuery(activeItem);
		}
	}

	private void detailQuery(final ForwardClientDto forwardClientDto) {
		SpiritGwtApplicationAccess.get().log().trace("DetailQuery");
		if (forwardClientDto != null) {
			SpiritGwtApplicationAccess.get().log().trace("DetailQuery::Query with given ForwardClientDto");
			final String logAction = "Loading detailed ForwardQueue";
			final String logActionLoading = logAction + " ...";
			final String logActionFinished = logAction + " finished!";
			final String logActionError = logAction + " failed!";
			// The detail request carries only the primary key; the full entry comes back in the
			// response.
			ForwardQueueDetailQueryRq detailQueryRequest = new ForwardQueueDetailQueryRq(forwardClientDto.getPk());
			SpiritGwtApplicationAccess.get().log().info(logActionLoading, detailQueryRequest);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, detailQueryRequest);
			// Old details are cleared and a loading indicator shown before the call, so the
			// previous entry is not displayed while the new one loads.
			view.clearForwardClientDto();
			view.showLoadingIndicator();
			clientFactoryForwardQueue.getRpcService().queueDetailQuery(detailQueryRequest, new AsyncCallbackNotification<ForwardQueueDetailQueryRsp>(new AsyncCallback<ForwardQueueDetailQueryRsp>() {

				@Override
				public void onFailure(Throwable caught) {
					// On failure the view is switched to its failed data status.
					view.showDataStatusFailed();
					
				}

				@Override
				public void onSuccess(ForwardQueueDetailQueryRsp result) {
					// The reference check drops answers that arrive after the selection moved on.
					// Example: select A, then B before A's reply returns; A's reply still refers
					// to A while activeItem is B, so only B's reply reaches the view. refresh
					// passes activeItem itself, so its reply passes while the selection is
					// unchanged.
					if (result != null && forwardClientDto == activeItem) {
						view.setForwardClientDto(result.getForwardClientDto());
					}
					
				}
			}, logAction, true));
		}
		else {
			SpiritGwtApplicationAccess.get().log().trace("DetailQuery::No ForwardClientDto is given");
		}
		
	}

	@Override
	public void retryForwardQueue(List<ForwardClientDto> forwardClientDtosToRetry) {
		SpiritGwtApplicationAccess.get().log().trace("RetryForwardQueue");
		final String logAction = "Retrying ForwardQueue";
		final String logActionLoading = logAction + " ...";
		final String logActionFinished = logAction + " finished!";
		final String logActionError = logAction + " failed!";
		ForwardQueueRetryRq retryRequest = new ForwardQueueRetryRq(forwardClientDtosToRetry, false);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, retryRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, retryRequest);
		clientFactoryForwardQueue.getRpcService().retryFq(retryRequest, new AsyncCallbackNotification<ForwardQueueRetryRsp>(new AsyncCallback<ForwardQueueRetryRsp>() {

			@Override
			public void onSuccess(ForwardQueueRetryRsp result) {
				if (result != null) {
					// Only a reply with exactly one entry updates the view; a larger or empty list
					// is logged as a warning and the view keeps its content. activeItem is not
					// replaced here, unlike after a data file update.
					if (result.getListForwardClientDto().size() == 1) {
						view.setForwardClientDto(result.getListForwardClientDto().get(0));
					}
					else if (result.getListForwardClientDto().size() > 1) {
						SpiritGwtApplicationAccess.get().log().warn("Retried ForwardQueue count mismatch: Result contains more than one ForwardClientDto");
					}
					else if (result.getListForwardClientDto().size() < 1) {
						SpiritGwtApplicationAccess.get().log().warn("Retried ForwardQueue count mismatch: Result contains no ForwardClientDtos");
					}
					
				}
				
			}

			@Override
			public void onFailure(Throwable caught) {
				
			}
		}, logAction, true));
		
	}

	@Override
	public void ignoreForwardQueue(List<ForwardClientDto> forwardClientDtosToIgnore) {
		SpiritGwtApplicationAccess.get().log().trace("IgnoreForwardQueue");
		final String logAction = "Ignoring ForwardQueue";
		final String logActionLoading = logAction + " ...";
		final String logActionFinished = logAction + " finished!";
		final String logActionError = logAction + " failed!";
		// Mirrors retryForwardQueue with the ignore request and ignoreFq call, including the
		// exactly-one-entry rule for updating the view.
		ForwardQueueIgnoreRq ignoreRequest = new ForwardQueueIgnoreRq(forwardClientDtosToIgnore, false);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, ignoreRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, ignoreRequest);
		clientFactoryForwardQueue.getRpcService().ignoreFq(ignoreRequest, new AsyncCallbackNotification<ForwardQueueIgnoreRsp>(new AsyncCallback<ForwardQueueIgnoreRsp>() {

			@Override
			public void onSuccess(ForwardQueueIgnoreRsp result) {
				if (result != null) {
					if (result.getListForwardClientDto().size() == 1) {
						view.setForwardClientDto(result.getListForwardClientDto().get(0));
					}
					else if (result.getListForwardClientDto().size() > 1) {
						SpiritGwtApplicationAccess.get().log().warn("Ignored ForwardQueue count mismatch: Result contains more than one ForwardClientDto");
					}
					else if (result.getListForwardClientDto().size() < 1) {
						SpiritGwtApplicationAccess.get().log().warn("Ignored ForwardQueue count mismatch: Result contains no ForwardClientDtos");
					}
					
				}
				
			}

			@Override
			public void onFailure(Throwable caught) {
				
			}
		}, logAction, true));
		
	}

	@Override
	public void deleteForwardQueue(List<ForwardClientDto> forwardClientDtosToDelete) {
		SpiritGwtApplicationAccess.get().log().trace("DeleteForwardQueue");
		final String logAction = "Deleting ForwardQueue";
		final String logActionLoading = logAction + " ...";
		final String logActionFinished = logAction + " finished!";
		final String logActionError = logAction + " failed!";
		// Unlike retry and ignore, the delete request takes only the list and no flag.
		ForwardQueueDeleteRq deleteRequest = new ForwardQueueDeleteRq(forwardClientDtosToDelete);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, deleteRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, deleteRequest);
		clientFactoryForwardQueue.getRpcService().deleteFq(deleteRequest, new AsyncCallbackNotification<ForwardQueueDeleteRsp>(new AsyncCallback<ForwardQueueDeleteRsp>() {

			@Override
			public void onSuccess(ForwardQueueDeleteRsp result) {
				if (result != null) {
					// A non-null reply logs the affected row count and then reloads activeItem
					// through refresh, instead of setting the view from the reply.
					SpiritGwtApplicationAccess.get().log().info(logAction + ": Amount of deleted ForwardQueues: " + result.getAffectedRows());
					refresh();
				}
				
			}

			@Override
			public void onFailure(Throwable caught) {
				
			}
		}, logAction, true));
		
	}

	@Override
	public void refresh() {
		SpiritGwtApplicationAccess.get().log().trace("Refresh");
		// With no active entry nothing is loaded; otherwise detailQuery runs directly, skipping
		// the equality check in setForwardQueueDto so the same entry is fetched again.
		if (activeItem != null) {
			detailQuery(activeItem);
		}
	}
	
	@Override
	public void updateForwardQueueData(byte[] dataFileToUpdate) {
		SpiritGwtApplicationAccess.get().log().trace("UpdateForwardQueueData");
		final String logAction = "Updating data of ForwardQueue";
		final String logActionLoading = logAction + " ...";
		final String logActionFinished = logAction + " finished!";
		final String logActionError = logAction + " failed!";
		
		// An upload needs a selected entry with a primary key; the request sends that key, the raw
		// bytes and the flag true. Otherwise the call only logs and shows a warning, and no RPC is
		// made.
		if (activeItem != null && activeItem.getPk() != null) {
			ForwardQueueUpdateDataFileRq updateDataFileRequest = new ForwardQueueUpdateDataFileRq(activeItem.getPk(), dataFileToUpdate, true);
			SpiritGwtApplicationAccess.get().log().info(logActionLoading, updateDataFileRequest);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, updateDataFileRequest);
			clientFactoryForwardQueue.getRpcService().updateDataFile(updateDataFileRequest, new AsyncCallbackNotification<ForwardQueueUpdateDataFileRsp>(new AsyncCallback<ForwardQueueUpdateDataFileRsp>() {

				@Override
				public void onSuccess(ForwardQueueUpdateDataFileRsp result) {
					if (result != null && result.getForwardClientDto() != null) {
						// The returned entry becomes activeItem, so later refresh and updates use
						// it; a detail reply still pending for the previous object then fails the
						// reference check and is dropped.
						activeItem = result.getForwardClientDto();
						view.setForwardClientDto(activeItem);
					}
					
				}

				@Override
				public void onFailure(Throwable caught) {
					
				}
			}, logAction, true));
		}
		else {
			SpiritGwtApplicationAccess.get().log().warn("PrimaryKey of the given ForwardClientDto is null -> no action will be performed", activeItem);
			SpiritGwtApplicationAccess.get().notification().warn("Problem with ForwardClientDto", "PrimaryKey of the given ForwardClientDto is null -> no action will be performed", activeItem);
		}
		
	}

	@Override
	public void onActivate() {
		// The lifecycle hooks only log the simple class name with the event.
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnActivate");
	}

	@Override
	public void onFirstActivate() {
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnFirstActivate");
	}

	@Override
	public void onPassivate() {
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-onPassivate");
	}

}
