/*
 * Lazily builds and caches one XdsViewerView and one XdsViewerPresenter in static fields, so every
 * factory instance hands out the same pair. getPresenter gets its view through getView, so both
 * objects are made from the same module context. Contexts passed on later calls are ignored once
 * the objects exist.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenter;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenterImpl;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerView;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerViewImpl;

public class ClientFactoryXdsViewerImpl implements ClientFactoryXdsViewer
{
	/*
	 * Static attributes
	 */
	// General client factory
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
	/*
	 * Attributes
	 */
	// View
	protected static XdsViewerView    view;
	
	// Presenter
	protected static XdsViewerPresenter presenter;
	
	/*
	 * Constructors
	 */
	public ClientFactoryXdsViewerImpl()
	{
		
	}
	
	/*
	 * Implemented methods
	 */
	@Override
	public XdsViewerView getView(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		if(view == null)
		{
			view = new XdsViewerViewImpl(moduleContext);
		}
		
		return view;
	}
	
	@Override
	public XdsViewerPresenter getPresenter(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception
	{
		if(presenter == null)
		{
			// Going through getView reuses a view already created by an earlier getView call
			// instead of making a second one.
			presenter = new XdsViewerPresenterImpl(moduleContext, getView(moduleContext));
		}
		
		return presenter;
	}
}
