/*
 * Defines the transaction log overview module: its id, display texts, access rule, icon, and the
 * factories for its main and dashboard presenters. The constructor sets the texts and registers
 * the detail module as a submodule. Both presenters are built by clientFactoryModule from a module
 * context and moduleConfig. The dashboard gets a context resolved for the dashboard presenter
 * type. createAsyncDashboard hands its callback on to the inherited asynchronous dashboard
 * creation.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.transactionlog.module.ModuleBaseTransactionlog;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.TransactionlogDetailModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.dashboard.presenter.TransactionlogOverviewDashboardPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.images.ResourceImagesTransactionlogOverviewModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

import org.vectomatic.dom.svg.ui.SVGResource;

public class TransactionlogOverviewModule extends ModuleBaseTransactionlog<TransactionlogOverviewPresenter>
{
	/**
	 * Resolved once, when the class loads, from the module resource entry's name, so getId always
	 * returns this same string.
	 */
	public static final String ID = ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW.getName();

	public TransactionlogOverviewModule()
	{
		this.toolTip = "Spirit Transactionlog Overview";
		this.description = "Overview of Spirit Transactionlog";
		this.displayName = "Transactionlog Overview";


		// The detail module is registered during construction, so each overview module instance
		// carries its own detail submodule.
		addSubModuleToRegister( new TransactionlogDetailModule() );
	}

	@Override
	public String getId()
	{
		return ID;
	}


	public String getAuthorizationRule()
	{
		// The rule is the enum constant's name, not a separate display string.
		return ModuleAuthorizationRule.ACCESS_MODULE_TRANSACTION_LOG_OVERVIEW.name();
	}

	public SVGResource getIconSvg()
	{
		return ResourceImagesTransactionlogOverviewModule.ACCESS.moduleIcon();
	}

	@Override
	protected TransactionlogOverviewPresenter createPresenter() throws Exception
	{
		return clientFactoryModule.getPresenterTransactionlogOverview( this.getModuleContext(), this.moduleConfig );
	}

	protected Presenter<?, ?> createDashboard() throws Exception
	{
		// Unlike createPresenter, which uses getModuleContext, this requests a context resolved
		// for the dashboard presenter type.
		return clientFactoryModule.getPresenterTransactionlogOverviewDashboard( this.getModuleContextForPresenterType( TransactionlogOverviewDashboardPresenter.class ), this.moduleConfig );
	}

	public void createAsyncDashboard( final CallbackCreateAsync<Presenter<?, View<?>>> callback )
	{
		// Passes the callback on unchanged to the inherited async creation path.
		createAsyncPresenterDashboard( callback );
	}


}
