/*
 * Registers a document search module that is open to every user: the authorization rule is
 * unrestricted, the license is the catch-all one, and hasUserAccess returns true. Its presenter
 * comes from a client factory created by deferred binding, and presenter creation skips
 * configuration loading.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.clientfactory.ClientFactoryDocumentSearchEBMP;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.resources.DocumentSearchEBMPResources;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSearchEBMPModule extends DocumentSearchModuleBase {

	/**
	 * The identifier is taken from the module resource enum, so it matches the name the
	 * authorization layer uses.
	 */
	public static final String ID=ModuleResource.MODULE_DOCUMENT_SEARCH_EBMP.getName();

	protected ClientFactoryDocumentSearchEBMP clientFactoryDocumentSearchEBMP = GWT.create(ClientFactoryDocumentSearchEBMP.class);
	
	public String getId() {
		return ID;
	}
	
	@Override 
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	public ImageResource getIcon() {
		// No bitmap icon is supplied; the module's icon is provided as SVG by getIconSvg.
		return null;
	}

	@Override
	public SVGResource getIconSvg() {
		return DocumentSearchEBMPResources.ACCESS.moduleIcon();
	}

	
	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception {
		// Passes this module to the factory so the presenter is built with this module's context.
		return clientFactoryDocumentSearchEBMP.getDocumentSearchPresenter(this);
	}
	
	public DocumentSearchEBMPModule() {
		// The constructor sets the tooltip, description and display name shown for the module.
		this.toolTip = "Tooltip of Document Search Filtered";
		this.description = "Description of Document Search Filtered";
		this.displayName = "Document Search Filtered";
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Uses the base class's non-config creation path.
		createAsyncPresenterNonConfig(callback);		
	}

	@Override
	protected void loadConfig(CallbackLoadConfig callback) {

	}
	
	@Override
	public String getLicense() {
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
		// Ignores both arguments, so every user is granted access.
		return true;
	}

}
