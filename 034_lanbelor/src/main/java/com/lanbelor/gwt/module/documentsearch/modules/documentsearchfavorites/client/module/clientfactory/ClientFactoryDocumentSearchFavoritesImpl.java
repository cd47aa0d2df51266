/*
 * Implements the factory with lazily created objects kept in static fields, so all instances of
 * this factory share one view and one presenter. getPresenter builds its view through getView
 * before constructing the presenter, so the view always exists first.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.presenter.DocumentSearchFavoritesImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.view.DocumentSearchFavoritesViewImpl;

public class ClientFactoryDocumentSearchFavoritesImpl implements ClientFactoryDocumentSearchFavorites
{
	/*
	 * ========================================================================
	 * STATIC VARIABLES
	 * ========================================================================
	 */

	/**
	 * The client factory.
	 */
	protected static ClientFactory clientFactory = GWT.create( ClientFactory.class );

	/**
	 * The view.
	 */
	protected static DocumentSearchBaseView view;

	/**
	 * The presenter.
	 */
	protected static DocumentSearchBasePresenter presenter;

	@Override
	public DocumentSearchBaseView getView( final ModuleContext <DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig>  moduleContext )
	{
		// Only the context from the first call is used; later calls with another context still get
		// the view built earlier.
		if( null == view )
		{
			view = new DocumentSearchFavoritesViewImpl( moduleContext );
		}// if

		return view;
	}

	@Override
	public DocumentSearchBasePresenter getPresenter( final ModuleContext <DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext )
			throws Exception
	{
		// If the presenter constructor throws, presenter stays null and the next call retries,
		// while the view cached by getView is kept.
		if( null == presenter )
		{
			presenter = new DocumentSearchFavoritesImpl( moduleContext,
													     getView( moduleContext ) );
		}

		return presenter;
	}
}
