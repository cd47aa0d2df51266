/*
 * Describes the document search favorites module to the host application and gives it a fixed ID,
 * display texts and an SVG icon. It builds its presenter through a client factory obtained with
 * GWT deferred binding. The asynchronous path goes createAsync, then the inherited
 * createAsyncPresenter, and the synchronous one createPresenter, which passes the inherited module
 * context to the factory's getPresenter. Exceptions thrown while the presenter is built propagate
 * out of createPresenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.clientfactory.ClientFactoryDocumentSearchFavorites;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.resources.DocumentSearchFavoritesResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSearchFavoritesModule extends DocumentSearchModuleBase
{
	/*
	 * ========================================================================
	 * STATIC VARIABLES
	 * ========================================================================
	 */

	/**
	 * The ID of the module.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_FAVORITES.getName( );

	/*
	 * ========================================================================
	 * MEMBER VARIABLES
	 * ========================================================================
	 */

	/**
	 * The client factory of the module.
	 */
	protected ClientFactoryDocumentSearchFavorites clientFactoryModule = GWT.create(ClientFactoryDocumentSearchFavorites.class);

	/*
	 * ========================================================================
	 * CONSTRUCTORS
	 * ========================================================================
	 */

	/**
	 * Creates a new <code>DocumentSearchFavoritesModule</code> instance.
	 */
	public DocumentSearchFavoritesModule( )
	{
		// toolTip, description and displayName are assigned but not declared here, so they come
		// from DocumentSearchModuleBase or its ancestors; every instance gets the same fixed
		// English texts.
		this.toolTip = "Tooltip of Document Search Favorites";
		this.description = "Description of Document Search Favorites";
		this.displayName = "Document Search Favorites";
	}

	/*
	 * ========================================================================
	 * METHODS FROM MODULE
	 * ========================================================================
	 */

	@Override
	public String getId( )
	{
		// The static ID is resolved once through ModuleResource when the class is initialised, so
		// every instance reports the same identifier.
		return ID;
	}

	public boolean hasUserAccess( final UserAuthorization userAuthorization,
								  final SpiritUserClientDto user )
	{
		// TODO Handle intercommunication with authorization.
		return true;
	}

	public String getAuthorizationRule( )
	{
		// TODO Handle access restriction.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name( );
	}

	// TODO Add an icon.
	@SuppressWarnings( "deprecation" )
	public ImageResource getIcon( )
	{
		return null;
	}

	@SuppressWarnings( "deprecation" )
	public SVGResource getIconSvg( )
	{
		// The icon comes from the module's own resource bundle through its ACCESS instance.
		return DocumentSearchFavoritesResources.ACCESS.moduleIcon();
	}

	/*
	 * ========================================================================
	 * ABSTRACT METHODS
	 * ========================================================================
	 */

	@Override
	protected DocumentSearchBasePresenter createPresenter( ) throws Exception
	{
		// getModuleContext() comes from the base class; any exception from the factory passes
		// through unchanged, as the throws clause allows.
		return this.clientFactoryModule.getPresenter( getModuleContext( ) );
	}

	public void createAsync( final CallbackCreateAsync <Presenter <?, ?> > callback )
	{
		// The callback goes to the inherited createAsyncPresenter unchanged; this module adds no
		// steps before or after it.
		createAsyncPresenter( callback );
	}

}
