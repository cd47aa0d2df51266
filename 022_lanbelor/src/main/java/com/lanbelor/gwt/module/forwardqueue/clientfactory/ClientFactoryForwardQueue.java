/*
 * Declares the factory that the forward-queue client module asks for its three screens (overview,
 * granular and detail), each as a view and a presenter, plus the asynchronous RPC service. Each
 * screen getter takes a module context typed to that screen's own presenter, along with the
 * forward-queue configuration response, so callers must already hold that configuration before
 * building any screen.
 */
package com.lanbelor.gwt.module.forwardqueue.clientfactory;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueueAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view.ForwardQueueDetailView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewView;

/**
 * Presenter getters may throw any checked exception while view getters declare none, so code that
 * builds a presenter must handle Exception.
 */
public interface ClientFactoryForwardQueue {
	// Overview view
	public ForwardQueueOverviewView getViewForwardQueueOverview(ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig);
	/**
	 * In the shown implementation this presenter is built around the view returned by
	 * getViewForwardQueueOverview, and one presenter is reused after the first call.
	 */
	public ForwardQueueOverviewPresenter getPresenterForwardQueueOverview(ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception;
		
	// Granular view	
	public ForwardQueueGranularView getViewForwardQueueGranular(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig);
	/**
	 * Same contract as the overview pair, but the context generic must name the granular
	 * presenter.
	 */
	public ForwardQueueGranularPresenter getPresenterForwardQueueGranular(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception;

	// Detail view
	public ForwardQueueDetailView getViewForwardQueueDetail(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig);
	/**
	 * Same contract again for the detail screen; the context generic must match the detail
	 * presenter.
	 */
	public ForwardQueueDetailPresenter getPresenterForwardQueueDetail(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception;

	// RPC service
	public EhrRS_ForwardQueueAsync getRpcService();	
}
