/*
 * Builds the forward-queue screens and the RPC proxy lazily and caches each one in a static field.
 * As a result, every instance of this factory and of any subclass shares one view and one
 * presenter per screen, and one service. A presenter getter first fetches its view through the
 * matching view getter, then passes that view, with the same context and configuration, into the
 * presenter constructor. Arguments only matter on the first call that creates an object; later
 * calls return the cached one and ignore whatever is passed.
 */
package com.lanbelor.gwt.module.forwardqueue.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueue;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueueAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenterImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view.ForwardQueueDetailView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view.ForwardQueueDetailViewImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenterImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularViewImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenterImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewViewImpl;

public class ClientFactoryForwardQueueImpl implements ClientFactoryForwardQueue {
	/**
	 * Resolved through GWT deferred binding once, when this class is initialized.
	 */
	protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
	
	// Overview view
	protected static ForwardQueueOverviewView viewForwardQueueOverview;
	/**
	 * Each view and presenter field starts null and is filled on first request; nothing in this
	 * class sets them back to null.
	 */
	protected static ForwardQueueOverviewPresenter presenterForwardQueueOverview;
	
	// Granular view
	protected static ForwardQueueGranularView viewForwardQueueGranular;
	protected static ForwardQueueGranularPresenter presenterForwardQueueGranular;
	
	// Detail View
	protected static ForwardQueueDetailView viewForwardQueueDetail;
	protected static ForwardQueueDetailPresenter presenterForwardQueueDetail;
	
	// RPC service
	protected static EhrRS_ForwardQueueAsync rpcService;
	
	@Override
	public ForwardQueueOverviewView getViewForwardQueueOverview(ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) {
		// This null check makes the view a lazy singleton, so a second call with a different
		// context or config still returns the first view.
		if(viewForwardQueueOverview == null) {
			viewForwardQueueOverview = new ForwardQueueOverviewViewImpl(moduleContext, moduleConfig);
		}
		return viewForwardQueueOverview;
	}
	
	@Override
	public ForwardQueueOverviewPresenter getPresenterForwardQueueOverview(ModuleContext<ForwardQueueOverviewPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception {
		if(presenterForwardQueueOverview == null) {
			// The view comes from the getter rather than a new instance, so a view created earlier
			// is the one wired into the presenter. If the constructor throws, this field stays
			// null while the view stays cached, so a later retry reuses that same view.
			presenterForwardQueueOverview = new ForwardQueueOverviewPresenterImpl(moduleContext, getViewForwardQueueOverview(moduleContext, moduleConfig), moduleConfig);
		}
		return presenterForwardQueueOverview;
	}
	
	@Override
	public EhrRS_ForwardQueueAsync getRpcService() {
		// This is the same static field the test subclass checks, so whichever getRpcService runs
		// first decides the instance that both return.
		if(rpcService == null) {
			// GWT.create on the synchronous service interface yields its generated asynchronous
			// proxy, which is why the result is cast to the Async type.
			rpcService = (EhrRS_ForwardQueueAsync) GWT.create(EhrRS_ForwardQueue.class);
		}
		return rpcService;
	}

	@Override
	public ForwardQueueGranularView getViewForwardQueueGranular(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) {
		if(viewForwardQueueGranular == null) {
			viewForwardQueueGranular = new ForwardQueueGranularViewImpl(moduleContext, moduleConfig);
		}
		return viewForwardQueueGranular;
	}

	@Override
	public ForwardQueueGranularPresenter getPresenterForwardQueueGranular(ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception {
		if(presenterForwardQueueGranular == null) {
			// Same order as the overview presenter: the view is obtained or reused first, then the
			// presenter is constructed with it.
			presenterForwardQueueGranular = new ForwardQueueGranularPresenterImpl(moduleContext, getViewForwardQueueGranular(moduleContext, moduleConfig), moduleConfig);
		}
		return presenterForwardQueueGranular;
	}

	@Override
	public ForwardQueueDetailView getViewForwardQueueDetail(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) {
		if(viewForwardQueueDetail == null) {
			viewForwardQueueDetail = new ForwardQueueDetailViewImpl(moduleContext, moduleConfig);
		}
		return viewForwardQueueDetail;
	}

	@Override
	public ForwardQueueDetailPresenter getPresenterForwardQueueDetail(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext, ForwardQueueGetConfigRsp moduleConfig) throws Exception {
		if(presenterForwardQueueDetail == null) {
			// Same lazy pattern for the detail screen; a constructor that throws leaves only the
			// view cached.
			presenterForwardQueueDetail = new ForwardQueueDetailPresenterImpl(moduleContext, getViewForwardQueueDetail(moduleContext, moduleConfig), moduleConfig);
		}
		return presenterForwardQueueDetail;
	}
}
