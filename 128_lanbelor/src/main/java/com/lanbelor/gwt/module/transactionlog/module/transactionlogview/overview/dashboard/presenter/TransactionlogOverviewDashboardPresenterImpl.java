/*
 * Connects the overview dashboard view to this presenter and logs lifecycle events. The
 * constructor passes the context and view to the base class and keeps the RPC service and config.
 * initializeInternal and afterInitialized each set this presenter on the view and then report
 * success, so the view is bound in both phases. Each lifecycle hook writes the class's simple name
 * plus the event name to the application log.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.view.TransactionlogOverviewDashboardView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

public class TransactionlogOverviewDashboardPresenterImpl extends PresenterBase<TransactionlogOverviewDashboardPresenter, TransactionlogOverviewDashboardView> implements TransactionlogOverviewDashboardPresenter
{
	protected EhrRS_TransactionlogAsync rpcService;
	protected TransactionlogConfig      moduleConfig     = null;

	public TransactionlogOverviewDashboardPresenterImpl(
			final ModuleContext<TransactionlogOverviewDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			final TransactionlogOverviewDashboardView view,
			EhrRS_TransactionlogAsync rpcService,
			final TransactionlogConfig moduleConfig
																					 ) throws Exception
	{
		super( moduleContext, view );
		this.moduleConfig = moduleConfig;
		this.rpcService = rpcService;
	}

	/**
	 * Calls back with true straight away, because no asynchronous work happens before success is
	 * reported.
	 */
	protected void initializeInternal( final AsyncCallback<Boolean> callback )
	{
		this.view.setPresenter( this );

		callback.onSuccess( true );
	}

	/**
	 * Binds the view again through bind, then reports success synchronously.
	 */
	public void afterInitialized( final AsyncCallback<Boolean> callback )
	{
		this.bind();

		callback.onSuccess( true );
	}


	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	@Override
	public TransactionlogOverviewDashboardView getView()
	{
		// The cast narrows the inherited view field to the dashboard view type.
		return (TransactionlogOverviewDashboardView) this.view;
	}

	public void bind()
	{
		this.view.setPresenter( this );
	}

	/**
	 * A log line reads, for example, "TransactionlogOverviewDashboardPresenterImpl-OnActivate"; a
	 * subclass logs its own simple name instead. The passivate message uses a lower-case
	 * "onPassivate".
	 */
	public void onActivate() { SpiritGwtApplicationAccess.get().log().info( getClass().getSimpleName() + "-OnActivate" );}
	public void onFirstActivate() { SpiritGwtApplicationAccess.get().log().info( getClass().getSimpleName() + "-OnFirstActivate" ); }
	public void onPassivate() { SpiritGwtApplicationAccess.get().log().info( getClass().getSimpleName() + "-onPassivate" ); }

}
