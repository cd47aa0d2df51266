/*
 * Drives the granular forward queue screen. Given a selected overview entry, it builds a filter
 * request from that entry's group, active flag, order status, retry and error status, then asks
 * the RPC service for matching forward entries and hands them to the view. Retry, ignore and
 * delete each send the chosen entries to the server and, depending on the reply, reload the list
 * through refresh, which repeats the filter query for the remembered entry. One counter, shared by
 * all filter queries, lets the view take only the latest reply. Initialization attaches the
 * presenter to the view.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.List;

public class ForwardQueueGranularPresenterImpl
extends PresenterBase<ForwardQueueGranularPresenter, ForwardQueueGranularView>
implements ForwardQueueGranularPresenter
{
	/**
	 * Fields
	 */
	private ForwardQueueOverviewClientDto activeForwardQueueOverviewClientDto = null;
	/**
	 * Numbers each filter query; only a reply whose captured id still equals this value may change
	 * the view. Example: query 1 starts, then a refresh starts query 2, so the counter is 2 and
	 * the late reply of query 1 is dropped.
	 */
	private int filterQueryCounter = 0;
	/**
	 * Built by GWT deferred binding when the presenter is created; it supplies the RPC service
	 * used by every server call in this class.
	 */
	protected ClientFactoryForwardQueue clientFactoryForwardQueue = GWT.create(ClientFactoryForwardQueue.class);
	/**
	 * Module configuration passed in at construction and kept here, protected so subclasses can
	 * reach it.
	 */
	protected ForwardQueueGetConfigRsp moduleConfig;
	
	/**
	 * public ForwardQueueGranularPresenterImpl(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGranularView view, ForwardQueueGetConfigRsp moduleConfig)
	 */
	public ForwardQueueGranularPresenterImpl(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGranularView view, ForwardQueueGetConfigRsp moduleConfig)
	throws Exception
	{
		// The base constructor receives the module context and the view; the view field used
		// throughout this class is inherited from it.
		super(moduleContext, view);
		this.moduleConfig = moduleConfig;
	}

	/**
	 * @see PresenterBase#initializeInternal(AsyncCallback)
	 */
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// Attaching the presenter gives the view a reference it can call back into. The callback
		// reports success at once because nothing here runs asynchronously.
		view.setPresenter(this);
		
		// No Exception occurs here
		callback.onSuccess(true);
	}
	
	/**
	 * @see PresenterBase#afterInitialized(AsyncCallback)
	 */
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// bind repeats the view attachment done in initializeInternal, so the view is linked
		// whichever of the two hooks runs.
		bind();

		// No Exception occurs here
		callback.onSuccess(true);
	}
	
	/**
	 * protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	 */
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}
	
	/**
	 * void bind()
	 */
	public void bind()
	{
		view.setPresenter(this);
	}
	
	/**
	 * ForwardQueueGranularView getView()
	 * @see ForwardQueueGranularPresenter#getView()
	 */
	@Override
	public ForwardQueueGranularView getView()
	{
		return view;
	}

	/**
	 * void setForwardQueueOverviewClientDto(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	 * @see ForwardQueueGranularPresenter#setForwardQueueOverviewClientDto(ForwardQueueOverviewClientDto)
	 */
	@Override
	public void setForwardQueueOverviewClientDto(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		SpiritGwtApplicationAccess.get().log().trace("SetForwardQueueOverviewClientDto");
		
		// A null entry is ignored, and so is one equal to the active entry by its equals, so
		// selecting the same entry again does not reload; refresh forces a reload instead.
		if(forwardQueueOverviewClientDto != null && !forwardQueueOverviewClientDto.equals(activeForwardQueueOverviewClientDto))
		{
			activeForwardQueueOverviewClientDto = forwardQueueOverviewClientDto;
			// The entry is remembered before querying so that refresh, and the replies to retry,
			// ignore and delete, reload the same filter.
			filterQuery(activeForwardQueueOverviewClientDto);
		}
	}
	
	/**
	 * private void filterQuery(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	 */
	private void filterQuery(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		SpiritGwtApplicationAccess.get().log().trace("FilterQuery");
		
		if(forwardQueueOverviewClientDto != null)
		{
			SpiritGwtApplicationAccess.get().log().trace("FilterQuery::Use given ForwardQueueOverviewClientDto");
			
			String logAction = "Loading filtered ForwardQueues";
			String logActionLoading = "Loading filtered ForwardQueues ...";
			String logActionFinished = "Loading filtered ForwardQueues finished!";
			String logActionError = "Loading filtered ForwardQueues failed!";
			
			// Five filter values are copied from the overview entry, in the order the request
			// constructor takes them.
			ForwardQueueFilterQueryRq filterQueryRequest = new ForwardQueueFilterQueryRq( forwardQueueOverviewClientDto.getForwardGroup()
																						, forwardQueueOverviewClientDto.getActive()
																						, forwardQueueOverviewClientDto.getOrderStatus()
																						, forwardQueueOverviewClientDto.getRetry()
																						, forwardQueueOverviewClientDto.getErrorStatus());
			SpiritGwtApplicationAccess.get().log().info(logActionLoading, filterQueryRequest);
			SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, filterQueryRequest);
			
			// Old rows are cleared before the loading state is shown, so rows from a previous
			// entry are not visible while the new reply is pending.
			view.clearForwardClientDtos();
			view.showLoadingState();
			
			// The pre-increment gives this query a new id and makes it the latest; the final local
			// lets both callbacks compare against it later.
			final int filterQueryId = ++filterQueryCounter;
			
			clientFactoryForwardQueue.getRpcService().queueFilterQuery(filterQueryRequest, new AsyncCallbackNotification<ForwardQueueFilterQueryRsp>(new AsyncCallback<ForwardQueueFilterQueryRsp>()
			{
				@Override
				public void onSuccess(ForwardQueueFilterQueryRsp result)
				{
					// A reply is applied only if it is not null and no newer query has started
					// since; a null reply leaves the view as it is.
					if(result != null && filterQueryId == filterQueryCounter)
					{
						view.setForwardClientDtos(result.getListForwardClientDto());
					}
				}
				
				@Override
				public void onFailure(Throwable caught)
				{
					// Failures of superseded queries are dropped too, so an old error cannot
					// replace the state of a newer query.
					if(filterQueryId == filterQueryCounter)
					{
						view.showDataStatusFailed();
					}
				}
			}, logAction, true));
		}
		else
		{
			SpiritGwtApplicationAccess.get().log().trace("FilterQuery::No ForwardQueueOverviewClientDto is given");
		}
	}
	
	/**
	 * void refresh()
	 * @see ForwardQueueGranularPresenter#refresh()
	 */
	@Override
	public void refresh()
	{
		SpiritGwtApplicationAccess.get().log().trace("Refresh");
		
		// Before any entry has been set there is nothing to reload, so refresh does nothing.
		if(activeForwardQueueOverviewClientDto != null)
		{
			filterQuery(activeForwardQueueOverviewClientDto);
		}
	}

	/**
	 * void retryForwardClientDtos(List<ForwardClientDto> forwardClientDtosToRetry)
	 * @see ForwardQueueGranularPresenter#retryForwardClientDtos(List<ForwardClientDto>)
	 */
	@Override
	public void retryForwardClientDtos(List<ForwardClientDto> forwardClientDtosToRetry)
	{
		SpiritGwtApplicationAccess.get().log().trace("RetryForwardClientDtos");
		
		String logAction = "Retrying ForwardQueues";
		String logActionLoading = "Retrying ForwardQueues ...";
		String logActionFinished = "Retrying ForwardQueues finished!";
		String logActionError = "Retrying ForwardQueues failed!";
		
		ForwardQueueRetryRq retryRequest = new ForwardQueueRetryRq(forwardClientDtosToRetry, false);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, retryRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, retryRequest);
		
		// The call is asynchronous, so this method returns before the retry completes; any reload
		// happens in the callback.
		clientFactoryForwardQueue.getRpcService().retryFq(retryRequest, new AsyncCallbackNotification<ForwardQueueRetryRsp>(new AsyncCallback<ForwardQueueRetryRsp>()
		{
			@Override
			public void onSuccess(ForwardQueueRetryRsp result)
			{
				if(result != null)
				{
					// The list is reloaded only when the reply lists changed entries. Example: a
					// reply listing 0 entries just logs and keeps the current rows, while one
					// listing 2 entries reloads the current filter.
					if(result.getListForwardClientDto().size() > 0)
					{
						// refresh starts a new filter query, which clears the view and raises the
						// query counter, so any older pending query reply is ignored.
						refresh();
					}
					else
					{
						SpiritGwtApplicationAccess.get().log().info("No ForwardQueueClientDtos have been changed");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught)
			{
				
			}
		}, logAction, true));
	}
	
	/**
	 * void ignoreForwardClientDtos(List<ForwardClientDto> forwardClientDtosToIgnore)
	 * @see ForwardQueueGranularPresenter#ignoreForwardClientDtos(List<ForwardClientDto>)
	 */
	@Override
	public void ignoreForwardClientDtos(List<ForwardClientDto> forwardClientDtosToIgnore)
	{
		SpiritGwtApplicationAccess.get().log().trace("IgnoreForwardClientDtos");
		
		String logAction = "Ignoring ForwardQueues";
		String logActionLoading = "Ignoring ForwardQueues ...";
		String logActionFinished = "Ignoring ForwardQueues finished!";
		String logActionError = "Ignoring ForwardQueues failed!";
		
		// Built like the retry request, from the chosen entries and a false flag.
		ForwardQueueIgnoreRq ignoreRequest = new ForwardQueueIgnoreRq(forwardClientDtosToIgnore, false);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, ignoreRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, ignoreRequest);
		
		clientFactoryForwardQueue.getRpcService().ignoreFq(ignoreRequest, new AsyncCallbackNotification<ForwardQueueIgnoreRsp>(new AsyncCallback<ForwardQueueIgnoreRsp>()
		{
			@Override
			public void onSuccess(ForwardQueueIgnoreRsp result)
			{
				if(result != null)
				{
					// Same rule as retry: a reply with an empty list only logs and keeps the
					// current rows.
					if(result.getListForwardClientDto().size() > 0)
					{
						refresh();
					}
					else
					{
						SpiritGwtApplicationAccess.get().log().info("No ForwardQueueClientDtos have been changed");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught)
			{
				
			}
		}, logAction, true));
	}
	
	/**
	 * void deleteForwardClientDtos(List<ForwardClientDto> forwardClientDtosToDelete)
	 * @see ForwardQueueGranularPresenter#deleteForwardClientDtos(List<ForwardClientDto>)
	 */
	@Override
	public void deleteForwardClientDtos(List<ForwardClientDto> forwardClientDtosToDelete)
	{
		SpiritGwtApplicationAccess.get().log().trace("DeleteForwardClientDtos");
		
		String logAction = "Deleting ForwardQueues";
		String logActionLoading = "Deleting ForwardQueues ...";
		String logActionFinished = "Deleting ForwardQueues finished!";
		String logActionError = "Deleting ForwardQueues failed!";
		
		// Unlike the retry and ignore requests, the delete request takes only the list of entries.
		ForwardQueueDeleteRq deleteRequest = new ForwardQueueDeleteRq(forwardClientDtosToDelete);
		SpiritGwtApplicationAccess.get().log().info(logActionLoading, deleteRequest);
		SpiritGwtApplicationAccess.get().notification().loadingStarted(logActionLoading, logActionLoading, deleteRequest);
		
		clientFactoryForwardQueue.getRpcService().deleteFq(deleteRequest, new AsyncCallbackNotification<ForwardQueueDeleteRsp>(new AsyncCallback<ForwardQueueDeleteRsp>()
		{
			@Override
			public void onSuccess(ForwardQueueDeleteRsp result)
			{
				if(result != null)
				{
					// The delete reply reports a count of affected rows instead of a list, and any
					// non-null reply triggers a reload, even when the count is 0.
					SpiritGwtApplicationAccess.get().log().info("Deleting ForwardQueues: Amount of deleted ForwardQueues: " + result.getAffectedRows());
					refresh();
				}
			}
			
			@Override
			public void onFailure(Throwable caught)
			{
				
			}
		}, logAction, true));
	}

	/**
	 * Logs the activation of this presenter
	 */
	@Override
	public void onActivate()
	{
		// The runtime class name is used, so a subclass logs under its own name; the two hooks
		// below do the same.
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnActivate");
	}

	/**
	 * Logs the first activation of this presenter
	 */
	@Override
	public void onFirstActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-OnFirstActivate");
	}
	
	/**
	 * Logs the passivation of this presenter
	 */
	@Override
	public void onPassivate()
	{
		SpiritGwtApplicationAccess.get().log().info(getClass().getSimpleName() + "-onPassivate");
	}
}
