/*
 * Builds the allergies view and presenter lazily and caches each in a static field. After the
 * first call, every instance of this factory returns the same pair. getPresenter obtains the view
 * through getView before handing it to a new presenter, so the presenter and view stay linked.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataViewImpl;

@SuppressWarnings("nls")
public class ClientFactoryGPDataImpl
		implements ClientFactoryGPData
{
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected static GPDataView view = null;
	protected static GPDataPresenter presenter = null;

	@Override
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		// The context matters only on the first call; later calls ignore it and return the cached
		// view.
		if(view == null)
		{
			view = new GPDataViewImpl(moduleContext);
		}
		return view;
	}

	@Override
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception
	{
		if(presenter == null)
		{
			// The presenter is created with the view cached in the static field, so both share the
			// context from whichever call came first.
			presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
		}
		return presenter;
	}

}
