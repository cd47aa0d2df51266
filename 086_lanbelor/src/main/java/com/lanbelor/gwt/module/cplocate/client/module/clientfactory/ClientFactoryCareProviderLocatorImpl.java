/*
 * Builds the locator presenter and its view on the first request and returns the same objects
 * afterwards. The cache lives in static fields, so every factory instance shares it. The module
 * and config passed on the first call fix both objects, and later arguments are ignored. The
 * presenter path builds the view through the view getter, so presenter and view share one view
 * instance.
 */
package com.lanbelor.gwt.module.cplocate.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.cplocate.client.module.CareProviderLocatorModule;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenter;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenterImpl;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorView;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorViewImpl;

public class ClientFactoryCareProviderLocatorImpl implements ClientFactoryCareProviderLocator {
	/**
	 * This shared factory supplies the event bus given to the presenter.
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected static CareProviderLocatorView viewCareProviderLocator;
	protected static CareProviderLocatorPresenter presenterCareProviderLocator;

	@Override
	public CareProviderLocatorView getCareProviderLocatorView(SpiritGwtApplicationModuleConfig moduleClientConfig, CareProviderLocatorModule module) {
		// The view is created once, with the module from the first call; moduleClientConfig is not
		// used to build it.
		if (viewCareProviderLocator == null) {
			viewCareProviderLocator = new CareProviderLocatorViewImpl(module);
		}

		return viewCareProviderLocator;
	}

	@Override
	public CareProviderLocatorPresenter getCareProviderLocatorPresenter(CareProviderLocatorModule module, SpiritGwtApplicationModuleConfig moduleClientConfig)
			throws Exception {
		// The presenter is created once; if its constructor throws, the field stays null and the
		// next call tries again.
		if (presenterCareProviderLocator == null) {
			presenterCareProviderLocator = new CareProviderLocatorPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getCareProviderLocatorView
					(moduleClientConfig, module));
		}

		return presenterCareProviderLocator;
	}
}
