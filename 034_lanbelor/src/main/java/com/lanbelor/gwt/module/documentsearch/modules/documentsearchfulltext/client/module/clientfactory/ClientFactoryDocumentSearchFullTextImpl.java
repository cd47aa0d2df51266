/*
 * Builds the full-text search view and presenter lazily and caches both in static fields. The
 * first getDocumentSearchPresenter call creates the view through getDocumentSearchView and wires
 * it into a new presenter. Because the cache is static, later calls, even from other factory
 * instances or with another module, return that same presenter and view.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.presenter.DocumentSearchFullTextPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view.DocumentSearchFullTextViewImpl;

public class ClientFactoryDocumentSearchFullTextImpl implements ClientFactoryDocumentSearchFullText
{
	
	protected static ClientFactory clientFactory = GWT.create( ClientFactory.class );

	/**
	 * Static: one view per page, shared by every instance of this factory.
	 */
	protected static DocumentSearchBaseView documentSearchView = null;

	/**
	 * Static like the view; the module passed on first creation stays bound to it.
	 */
	protected static DocumentSearchBasePresenter documentSearchPresenter = null;
	

	@Override
	public DocumentSearchBaseView getDocumentSearchView()
	{
		if ( documentSearchView == null )
		{
			documentSearchView = new DocumentSearchFullTextViewImpl();
		}
		return documentSearchView;
	}


	@Override
	public DocumentSearchBasePresenter getDocumentSearchPresenter( DocumentSearchModuleBase module ) throws Exception
	{
		if ( documentSearchPresenter == null )
		{
			// Passes the shared event bus and a null module config; the view comes from the cached
			// getter, so presenter and view match.
			documentSearchPresenter = new DocumentSearchFullTextPresenterImpl( clientFactory.getEventBus(), module, null, getDocumentSearchView() );
		}
		return documentSearchPresenter;
	}
	
	
}
