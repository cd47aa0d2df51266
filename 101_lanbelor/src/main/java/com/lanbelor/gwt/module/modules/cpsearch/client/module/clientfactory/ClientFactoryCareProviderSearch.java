/*
 * Declares the factory that supplies the care provider search view and presenter. Getting the
 * presenter takes the owning module and its client configuration and may throw while building.
 * Getting the view takes only the configuration and declares no checked exception.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.CareProviderSearchModule;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenter;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchView;

public interface ClientFactoryCareProviderSearch {

	public CareProviderSearchView getCareProviderSearchView(SpiritGwtApplicationModuleConfig moduleClientConfig);

	public CareProviderSearchPresenter getCareProviderSearchPresenter(CareProviderSearchModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
