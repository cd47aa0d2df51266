/*
 * Dashboard view for the transaction log overview. The constructor passes the module context to
 * ViewBase and stores the transaction log configuration. Initialization later builds the widget
 * tree from the UiBinder template and reports success through the callback. No method in this
 * class reads moduleConfig after it is stored.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenter;
import com.lanbelor.gwt.mvp.view.ViewBase;

public class TransactionlogOverviewDashboardViewImpl extends ViewBase<TransactionlogOverviewDashboardPresenter, ClientBundle> implements TransactionlogOverviewDashboardView{

	/**
	 * UiBinder that pairs the template with this class; GWT generates its implementation at
	 * compile time.
	 */
	interface TransactionlogOverviewDashboardViewImplUiBinder extends UiBinder<Widget, TransactionlogOverviewDashboardViewImpl> {}		
	
	protected TransactionlogConfig moduleConfig;
	
	/**
	 * Created once through deferred binding and shared by every instance of this view.
	 */
	private static TransactionlogOverviewDashboardViewImplUiBinder uiBinder = GWT.create(TransactionlogOverviewDashboardViewImplUiBinder.class);
	
	public TransactionlogOverviewDashboardViewImpl(ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext, TransactionlogConfig moduleConfig) {
		super(null, moduleContext);
		this.moduleConfig = moduleConfig;
	}
	
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		this.resources = super.resources;
		
		// initWidget must run before the view is used as a widget; createAndBindUi also fills any
		// UI fields the template binds.
		initWidget(uiBinder.createAndBindUi(this));
		
		// Signals that initialization finished; it is reached only if building the UI did not
		// throw.
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
}
