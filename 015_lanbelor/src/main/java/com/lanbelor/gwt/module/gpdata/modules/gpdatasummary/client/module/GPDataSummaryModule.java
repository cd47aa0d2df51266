/*
 * Registers the GP data summary module with the host application: a fixed ID, display texts, an
 * SVG icon and an unrestricted access rule. Its presenter comes from a ClientFactoryGPData built
 * by GWT.create and receives this module's context. createAsync hands the caller's callback to the
 * base class's createAsyncPresenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataSummaryModule extends ModuleBase<GPDataPresenter> {
	protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);
	/**
	 * The ID is the name of the MODULE_GPDATA_SUMMARY resource entry and is shared by every
	 * instance of the module.
	 */
	public static final String ID = ModuleResource.MODULE_GPDATA_SUMMARY.getName();
	
	public GPDataSummaryModule() {
		toolTip = "Tooltip of GPData";
		description = "Description of GPData";
		displayName = "Summary";
	}

	public String getId() {
		return ID;
	}
	
	public SVGResource getIconSvg() {
	    return GPDataResources.ACCESS.moduleIcon();
	}

	public String getAuthorizationRule() {
		// Returns the name string of the enum constant rather than the constant itself.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	protected GPDataPresenter createPresenter() throws Exception {
		// Presenter creation is left to the factory, which gets this module's context; any
		// exception the factory throws propagates to the caller.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenter(callback);
	}

	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}	
}
