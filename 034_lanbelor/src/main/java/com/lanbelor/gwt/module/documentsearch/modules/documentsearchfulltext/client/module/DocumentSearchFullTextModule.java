package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module;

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
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.clientfactory.ClientFactoryDocumentSearchFullText;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.resources.DocumentSearchFullTextResources;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Module entry for document search by free text; it needs no patient and loads no config.
 */
public class DocumentSearchFullTextModule extends DocumentSearchModuleBase
{

	/**
	 * The module id comes from `ModuleResource`, so it stays in step with the authorization
	 * entries for this module.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_FULLTEXT.getName();
	
	/**
	 * The factory implementation keeps its view and presenter in static fields, so every instance
	 * of this module shares one presenter.
	 */
	protected ClientFactoryDocumentSearchFullText clientFactoryDocumentSearchFullText = GWT.create( ClientFactoryDocumentSearchFullText.class );


	/**
	 * Fixed English texts; they are not taken from language properties.
	 */
	public DocumentSearchFullTextModule()
    {
        this.toolTip = "Tooltip of Document Search Full Text";
        this.description = "Description of Document Search Full Text";
        this.displayName = "Document Search Full Text";
	}


	@Override
	public String getId()
	{
		return ID;
	}

	
	/**
	 * <p>
	 * This method returns the ModuleAuthorizationRule of this module.
	 * This module always gives unrestricted access.
	 */
	public String getAuthorizationRule()
	{
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}


	/** This module has no png icon */
	public ImageResource getIcon()
	{
		return null;
	}


	/** Returns the svg icon of this module */
	public SVGResource getIconSvg()
	{
		return DocumentSearchFullTextResources.ACCESS.moduleIcon();
	}


	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception
	{
		// The first module passed to the factory is bound to the presenter; later modules get the
		// same presenter back.
		return clientFactoryDocumentSearchFullText.getDocumentSearchPresenter( this );
	}


	/**
	 * <p>
	 * This method is used to request a presenter. The presenter is created without loading a
	 * config.
	 * 
	 * @param callback The callback holding the presenter for the module
	 * @see CallbackCreateAsync
	 */
	public void createAsync( CallbackCreateAsync<Presenter<?, ?>> callback )
	{
		createAsyncPresenterNonConfig(callback);
	}


	/**
	 * Intentionally does nothing: `createAsync` goes through the non-config path, and the
	 * presenter receives a null config.
	 */
	protected void loadConfig( CallbackLoadConfig callbackConfig )
	{
	}


	public String getLicense()
	{
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}


	public boolean hasUserAccess( UserAuthorization userAuthorization, SpiritUserClientDto user )
	{
		// Every user gets access; both arguments are ignored.
		return true;
	}
	
}
