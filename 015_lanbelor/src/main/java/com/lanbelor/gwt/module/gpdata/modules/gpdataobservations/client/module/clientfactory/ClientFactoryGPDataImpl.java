/*
 * Keeps one view and one presenter for the GPData observations module and creates each lazily on
 * first request. Both live in static fields, so every instance of this factory shares them, and
 * once an object exists the module context passed on later calls is ignored. Asking for the
 * presenter first creates or reuses the view, then passes it into the presenter's constructor.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataViewImpl;

/**
 * Module Client factory for Module GPData, provides manager for Singleton View and Presenter
 * 
 * 
 */
public class ClientFactoryGPDataImpl implements ClientFactoryGPData {
	
	/**
	 * Base clientFactory
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * Singleton view instance
	 */
	protected static GPDataView view;

	/**
	 * Singleton presenter instance
	 */
	protected static GPDataPresenter presenter;
	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.clientfactory.ClientFactoryGPData#getView(com.lanbelor.gwt.module.context.ModuleContext)
	 */
	@Override
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Lazy creation means the first caller's context is the one the view keeps.
		if (view == null) {
			view = new GPDataViewImpl(moduleContext);
		}
		return view;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.clientfactory.ClientFactoryGPData#getPresenter(com.lanbelor.gwt.module.context.ModuleContext)
	 */
	@Override
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
		if (presenter == null) {
			// getView runs before the presenter is built, so the presenter always receives the
			// shared view. If the constructor throws, presenter stays null and the next call tries
			// again.
			presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
		}
		return presenter;
	}
}
