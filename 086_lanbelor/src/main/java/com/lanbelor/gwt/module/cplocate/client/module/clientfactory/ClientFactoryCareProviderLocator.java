/*
 * Defines how to obtain the locator's view and presenter from a module and its client config. The
 * presenter method may throw, and its arguments come in the reverse order of the view method's.
 */
package com.lanbelor.gwt.module.cplocate.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.cplocate.client.module.CareProviderLocatorModule;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenter;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorView;

public interface ClientFactoryCareProviderLocator {

	public CareProviderLocatorView getCareProviderLocatorView(SpiritGwtApplicationModuleConfig moduleClientConfig, CareProviderLocatorModule module);

	public CareProviderLocatorPresenter getCareProviderLocatorPresenter(CareProviderLocatorModule module, SpiritGwtApplicationModuleConfig moduleClientConfig)
			throws Exception;
}
