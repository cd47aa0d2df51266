/*
 * Builds the menu parent view and presenter lazily and caches them in static fields. Every factory
 * instance therefore shares one view and one presenter. getPresenter goes through getView, so the
 * presenter always wraps the cached view. Only the context passed on the first call is used; later
 * contexts are ignored once the objects exist.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.DocumentSubmitMenuParentView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.DocumentSubmitMenuParentViewImpl;

public class ClientFactoryDocumentSubmitMenuParentImpl implements ClientFactoryDocumentSubmitMenuParent 
{
	protected static ClientFactory				clientFactory = GWT.create(ClientFactory.class);
	/**
	 * Static, so the cached view outlives any single factory instance and is shared by all of
	 * them.
	 */
	protected static DocumentSubmitMenuParentView			view;
	protected static DocumentSubmitMenuParentPresenter		presenter;
	
	@Override
	public DocumentSubmitMenuParentView getView(
			ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) 
	{
		if(view == null)
		{
			// Created only on the first call; the module context given then is the one the view
			// keeps.
			view =  new DocumentSubmitMenuParentViewImpl(moduleContext);
		}
		return view;
	}

	@Override
	public DocumentSubmitMenuParentPresenter getPresenter(ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
		if(presenter == null)
		{
			// Going through getView reuses the cached view, or creates it here, so the presenter
			// and any later getView caller hold the same view object.
			presenter = new DocumentSubmitMenuParentPresenterImpl(moduleContext, getView(moduleContext));
		}
		return presenter;
	}
}
