/*
 * Registers a placeholder module with the module framework and supplies its fixed metadata: an id
 * from the fitness dashboard entry of ModuleResource, hard-coded tooltip, description and display
 * name, an SVG icon, an unrestricted authorization rule and a license constant from the mock
 * license class. Asynchronous creation takes the base class's non-config path. When the framework
 * needs a presenter, createPresenter hands this module and its client config to a client factory
 * created through GWT deferred binding.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.clientfactory.ClientFactoryFitnessDummy;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenter;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.resources.images.ResourceImagesFitnessDummy;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class FitnessDummyModule extends ModuleBase<FitnessDummyPresenter> {

	public static final String							ID													= ModuleResource.MODULE_FITNESS_DASHBOARD.getName();
	/**
	 * Deferred binding picks the implementation; with ClientFactoryFitnessDummyImpl, repeated
	 * calls return one statically cached presenter.
	 */
	protected ClientFactoryFitnessDummy					clientFactoryFitnessDummy							= GWT.create(ClientFactoryFitnessDummy.class);

	public FitnessDummyModule() {
		super();
		this.toolTip = "Tooltip of FitnessDummy";		
		this.description = "Description of FitnessDummy";
		this.displayName = "FitnessDummy";		
	}
	
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public SVGResource getIconSvg() {		
		return ResourceImagesFitnessDummy.ACCESS.moduleIcon();
	}
	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}
	@Override
	protected FitnessDummyPresenter createPresenter() throws Exception {
		// Passes the module first and the config second, the reverse of the view getter's
		// parameter order.
		return this.clientFactoryFitnessDummy.getFitnessDummyPresenter(this, getModuleClientConfig());
	}
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// The configuration-free creation path fits loadConfig, which does nothing here.
		this.createAsyncPresenterNonConfig(callback);
	}
	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
	}
	@Override
	public String getLicense() {
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}
	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
}
