/*
 * Lazily builds one view and one presenter and caches them in static fields. Every factory
 * instance in the application therefore returns the same pair. getPresenter gets the view through
 * getView first and hands it to the presenter constructor, so both are built from the first
 * context seen.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.GPDataViewImpl;

public class ClientFactoryGPDataImpl implements ClientFactoryGPData {

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    /**
     * Because this is static, the moduleContext argument matters only on the first call, and later
     * calls ignore it.
     */
    protected static GPDataView view;
    protected static GPDataPresenter presenter;

    @Override
    public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        if (view == null) {
            view = new GPDataViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
        if (presenter == null) {
            // If the constructor throws, presenter stays null and the next call retries while
            // reusing the cached view.
            presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }
    
}
