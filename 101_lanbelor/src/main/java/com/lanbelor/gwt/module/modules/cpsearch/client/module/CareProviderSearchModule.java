/*
 * Defines the care provider search feature as a ModuleBase whose presenter comes from a
 * GWT-created client factory. The module reports a fixed id, an SVG icon, the unrestricted
 * authorization rule and a license constant. createAsync hands creation to the base class's
 * non-config presenter path. createPresenter obtains the presenter from the factory, passing this
 * module and its client configuration.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.clientfactory.ClientFactoryCareProviderSearch;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenter;
import com.lanbelor.gwt.module.modules.cpsearch.client.resources.CareProviderSearchResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class CareProviderSearchModule extends ModuleBase<CareProviderSearchPresenter> {

	/**
	 * Taken from the name of the MODULE_CARE_PROVIDER_SEARCH entry rather than a literal, and
	 * returned unchanged by getId().
	 */
	public static final String ID = ModuleResource.MODULE_CARE_PROVIDER_SEARCH.getName();

	protected ClientFactoryCareProviderSearch clientFactoryCareProviderSearch = GWT.create(ClientFactoryCareProviderSearch.class);
		
    public CareProviderSearchModule() {

        toolTip = "Tooltip of CareProviderSearch";
        description = "Description of CareProviderSearch";
        displayName = "CareProviderSearch";
    }

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public SVGResource getIconSvg() {

		return CareProviderSearchResources.ACCESS.moduleIcon();
	}

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	protected CareProviderSearchPresenter createPresenter() throws Exception {
		// Any exception the factory throws while building the presenter propagates to the caller,
		// since this method declares throws Exception.
		return clientFactoryCareProviderSearch.getCareProviderSearchPresenter(this, this.getModuleClientConfig());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		this.createAsyncPresenterNonConfig(callback);
	}

	/**
	 * Does nothing and never invokes callbackConfig; createAsync takes the non-config presenter
	 * path instead.
	 */
	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
	    //Empty by default
	}

    @Override
    public String getLicense() {

        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

}
