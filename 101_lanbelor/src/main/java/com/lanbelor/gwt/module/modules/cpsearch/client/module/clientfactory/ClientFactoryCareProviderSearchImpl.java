/*
 * Builds the care provider search view and presenter lazily and keeps each in a static field, so
 * every instance of this factory returns the same pair for the life of the page. Requesting the
 * presenter first obtains the view through getCareProviderSearchView. It then builds the presenter
 * from the event bus of the GWT-created ClientFactory, the module, the config and that view.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.CareProviderSearchModule;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenter;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenterImpl;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchView;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchViewImpl;

public class ClientFactoryCareProviderSearchImpl implements ClientFactoryCareProviderSearch {

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    /**
     * These are static caches. Once they are set, later calls return them and ignore their module
     * and moduleClientConfig arguments, so a different module or config never produces a new view
     * or presenter.
     */
    protected static CareProviderSearchView viewCareProviderSearch = null;
    protected static CareProviderSearchPresenter presenterCareProviderSearch = null;

    @Override
    public CareProviderSearchView getCareProviderSearchView(SpiritGwtApplicationModuleConfig moduleClientConfig) {

        if(viewCareProviderSearch == null) {

            viewCareProviderSearch = new CareProviderSearchViewImpl();
        }

        return viewCareProviderSearch;
    }

    @Override
    public CareProviderSearchPresenter getCareProviderSearchPresenter(CareProviderSearchModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {

        if(presenterCareProviderSearch == null) {

            presenterCareProviderSearch = new CareProviderSearchPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getCareProviderSearchView(moduleClientConfig));
        }

        return presenterCareProviderSearch;
    }

}
