/*
 * Describes the start page as a module with a fixed id, fixed texts, an icon, an unrestricted
 * access rule and a license constant. Its presenter comes from the deferred-bound client factory.
 * Asynchronous creation goes through the non-config presenter path, and loadConfig is left empty.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.startpage.client.module.clientfactory.ClientFactoryStartPage;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenter;
import com.lanbelor.gwt.module.modules.startpage.client.resources.ResourcesStartPage;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class StartPageModule extends ModuleBase<StartPagePresenter>  {

	/**
	 * Taken from the module resource enum, so the id pushed as a history token and compared in the
	 * presenter is the same value.
	 */
	public static final String ID = ModuleResource.MODULE_START_PAGE.getName();
	
	protected ClientFactoryStartPage clientFactoryStartPage = GWT.create(ClientFactoryStartPage.class);
	
	
	/**
	 * Constructor
	 * 
	 */
	public StartPageModule() {
		
		this.toolTip = "Tooltip of StartPage";
		this.description = "Description of StartPage";
		this.displayName = "StartPage";
		
	}

	
	
	@Override
	public String getId() {
		
		return ID;
		
	}

	
	
	@Override
	public SVGResource getIconSvg() {

		return ResourcesStartPage.INSTANCE.images().moduleIcon();
		
	}

	
	
	@Override
	public String getAuthorizationRule() {
		
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();

	}


	
	
	@Override
	protected StartPagePresenter createPresenter() throws Exception {

		// Passes this module and its client config to the factory. The factory caches the
		// presenter in a static field, so only the first module passed in is bound to it.
		return clientFactoryStartPage.getStartPagePresenter(this, getModuleClientConfig());

	}

	
	
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenterNonConfig(callback);
	}

	
	
	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
		//NO CONFIG
	}

		
	
	@Override
	public String getLicense() {
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}
    
    

	
}
