/*
 * Lazily builds one view and one presenter and caches them in static fields, so every factory
 * instance shares them. getPresenter obtains the view through getView first and passes it to the
 * presenter, which wires the pair together once.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.GPDataViewImpl;

public class ClientFactoryGPDataImpl implements ClientFactoryGPData {

	/**
	 * The {@link ClientFactory}.
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/** The singleton instances. */
	protected static GPDataView view;
	/**
	 * Static and never reset here, so the first instances live for the rest of the session.
	 */
	protected static GPDataPresenter presenter;

	@Override
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Once the view exists, the moduleContext of later calls is ignored; only the first
		// context is used.
		if (view == null) {
			view = new GPDataViewImpl(moduleContext);
		}

		return view;
	}

	@Override
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) 
			throws Exception{
		// If the constructor throws, presenter stays null and the next call retries while reusing
		// the already cached view.
		if (presenter == null) {
			presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
		}

		return presenter;
	}
}
