/*
 * Lazily creates the menu parent view and presenter and caches each one in a static field, so
 * every factory instance in the page shares one view and one presenter. getPresenter builds its
 * presenter on the view from getView, and creates that view first if it does not exist yet.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.GPDataMenuParentView;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.GPDataMenuParentViewImpl;

public class ClientFactoryGPDataMenuParentImpl implements ClientFactoryGPDataMenuParent {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected static GPDataMenuParentView view;

	protected static GPDataMenuParentPresenter presenter;

	public GPDataMenuParentView getView(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// The context is used only on the first call; later calls return the cached view, even for
		// a different context.
		if (view == null) {
			view = new GPDataMenuParentViewImpl(moduleContext);
		}
		return view;
	}

	public GPDataMenuParentPresenter getPresenter(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
		if (presenter == null) {
			// If the constructor throws, presenter stays null, so the next call tries again.
			presenter = new GPDataMenuParentPresenterImpl(moduleContext, getView(moduleContext));
		}
		return presenter;
	}
}
