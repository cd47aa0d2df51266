/*
 * Registers the care-provider locator as an application module, supplying its id, icon, display
 * texts, access rule and license constant. Creation goes through createAsync, which takes the base
 * class's non-config path. createPresenter builds the presenter through a factory obtained with
 * GWT.create, handing it this module and the module client config from the base class.
 */
package com.lanbelor.gwt.module.cplocate.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.cplocate.client.module.clientfactory.ClientFactoryCareProviderLocator;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenter;
import com.lanbelor.gwt.module.cplocate.client.resources.CareProviderLocatorResources;

import org.vectomatic.dom.svg.ui.SVGResource;

public class CareProviderLocatorModule extends ModuleBase<CareProviderLocatorPresenter> {

	public static final String ID = ModuleResource.MODULE_CARE_PROVIDER_LOCATE.getName();


	/**
	 * Resolved by GWT deferred binding when the module is constructed, so each module instance
	 * holds its own factory object.
	 */
	protected ClientFactoryCareProviderLocator clientFactoryCareProviderLocator = GWT.create(ClientFactoryCareProviderLocator.class);

	public CareProviderLocatorModule() {
		toolTip = "Tooltip of CareProviderLocator";
		description = "Description of CareProviderLocator";
		displayName = "CareProviderLocator";
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public SVGResource getIconSvg() {
		return CareProviderLocatorResources.ACCESS.moduleIcon();
	}

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	protected CareProviderLocatorPresenter createPresenter() throws Exception {
		return clientFactoryCareProviderLocator.getCareProviderLocatorPresenter(this, getModuleClientConfig());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenterNonConfig(callback);
	}

	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
		return;
	}

	@Override
	public String getLicense() {
		// Returns a fixed constant, so the license does not depend on any loaded configuration.
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}


	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

}
