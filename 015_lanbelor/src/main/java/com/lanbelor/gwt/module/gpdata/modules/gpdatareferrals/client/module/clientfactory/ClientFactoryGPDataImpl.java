/*
 * Lazily creates one referrals view and one presenter and keeps them in static fields, so every
 * instance of this factory shares them for the life of the page. getPresenter obtains its view
 * through getView, so the presenter always wraps the cached view. The module context given on the
 * call that creates each object is the one used; contexts passed on later calls are ignored.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.GPDataViewImpl;

public class ClientFactoryGPDataImpl implements ClientFactoryGPData
{
    ////
    // Members
    ////

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    protected static GPDataView view;
    protected static GPDataPresenter presenter;

    ////
    // Methods
    ////

    @Override
    public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        if (view == null)
        {
            // Create a new View
            view = new GPDataViewImpl(moduleContext);
        }

        // Return the View
        return (view);
    }

    @Override
    public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception
    {
        // Creating the presenter calls getView, so a view is built here too if none exists yet. If
        // the presenter constructor throws, presenter stays null and the next call tries again
        // with that call's context.
        if (presenter == null)
        {
            // Create a new Presenter
            presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
        }

        // Return the Presenter
        return (presenter);
    }
}
