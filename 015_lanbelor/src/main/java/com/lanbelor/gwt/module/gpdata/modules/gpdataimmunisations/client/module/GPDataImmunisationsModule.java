/*
 * Registers the immunisations screen as an application module, supplying its id, icon, display
 * labels and an unrestricted access rule. Its presenter is built by a client factory chosen
 * through deferred binding. createPresenter passes the module context to that factory. createAsync
 * hands the same creation to the inherited asynchronous path, createAsyncPresenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataImmunisationsModule extends ModuleBase<GPDataPresenter> {

	/**
	 * The ID of the module and of the ModuleConfig.
	 */
	public static final String ID = ModuleResource.MODULE_GPDATA_IMMUNISATIONS.getName();

	/**
	 * @see ClientFactoryGPData
	 */
	protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);

	/**
	 * Default Constructor.
	 */
	public GPDataImmunisationsModule() {
		// The labels are fixed English strings set in the constructor.
		toolTip = "Tooltip of GPData";
		description = "Description of GPData";
		displayName = "Immunisations";
	}
	
	public String getId() {
		return ID;
	}
	
	
	public SVGResource getIconSvg() {
		return GPDataResources.ACCESS.moduleIcon();
	}

	/**
	 * Returns the enum constant's name, so the rule is passed on as text.
	 */
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	protected GPDataPresenter createPresenter() throws Exception {
		// The current module context is what ties the presenter and view to this module instance.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		this.createAsyncPresenter(callback);
	}
	
	/**
	 * Only delegates to the base class, so the result is unchanged.
	 */
	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
}
