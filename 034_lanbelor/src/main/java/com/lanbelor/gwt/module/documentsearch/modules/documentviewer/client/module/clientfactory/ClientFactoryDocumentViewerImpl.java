package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerView;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerViewImpl;

/**
 * Builds the document viewer view and presenter once and reuses them. Both are stored in static
 * fields, so every factory instance shares them. Only the module context passed on the first call
 * is used; later contexts are ignored. getPresenter calls getView, so the presenter always wraps
 * the shared view.
 */
public class ClientFactoryDocumentViewerImpl implements ClientFactoryDocumentViewer
{
	protected static ClientFactory clientFactory = GWT.create( ClientFactory.class );

	protected static DocumentViewerView view;	
	protected static DocumentViewerPresenter presenter;
	
	@Override
	public DocumentViewerView getView( ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
	{
		if( view == null )
		{
			view = new DocumentViewerViewImpl( moduleContext );
		}
		
		return( view );
	}

	@Override
	public DocumentViewerPresenter getPresenter( ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext ) throws Exception
	{
		if( presenter == null )
		{
			// If the view does not exist yet, it is created with this same context.
			presenter = new DocumentViewerPresenterImpl( moduleContext, getView( moduleContext ));
		}
		
		return( presenter );
	}
}
