/*
 * Registers the transaction log detail view as a module. It takes its id from the module resource
 * enum and sets its tooltip, description and display name. It also names the authorization rule
 * required to access it, supplies its icon, and builds its presenter through the client factory.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.transactionlog.module.ModuleBaseTransactionlog;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.presenter.TransactionlogDetailPresenter;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.resources.images.ResourceImagesTransactionlogDetailModule;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * This is the module, which contains the {@link TransactionlogDetailPresenter}.
 *
 */
public class TransactionlogDetailModule extends ModuleBaseTransactionlog<TransactionlogDetailPresenter> {

	public static final String ID = ModuleResource.MODULE_TRANSACTION_LOG_DETAIL.getName();

	/**
	 * Instantiates a new transactionlog detail module.
	 */
	public TransactionlogDetailModule() {
		toolTip = "Spirit Transactionlog Detail";
		description = "Overview of Spirit Detail";
		displayName = "Transactionlog Detail";
	}

	@Override
	public String getId() {
		return ID;
	}

	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_TRANSACTION_LOG_DETAIL.name();
	}

	public SVGResource getIconSvg() {
		return ResourceImagesTransactionlogDetailModule.ACCESS.moduleIcon();
	}

	@Override
	protected TransactionlogDetailPresenter createPresenter() throws Exception {
		// Passes the current module context and the inherited module configuration, so the
		// presenter is built for this module instance; any exception from the factory propagates
		// to the caller.
		return clientFactoryModule.getPresenterTransactionlogDetail(getModuleContext(), moduleConfig);
	}

}
