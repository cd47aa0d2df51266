/*
 * Lazily builds one view and one presenter and keeps them in static fields, so every factory
 * instance shares them for the life of the page. getPresenter wires the presenter to the view it
 * gets from getView, so asking for the presenter first also creates the view.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.GPDataViewImpl;

public class ClientFactoryGPDataImpl
implements ClientFactoryGPData
{

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    protected static GPDataView view = null;

    protected static GPDataPresenter presenter = null;
    
    @Override
    public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        // Only the first caller's module context is used; once the view exists, later contexts are
        // ignored.
        if (view == null)
        {
            view = new GPDataViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    throws Exception
    {
        // If the constructor throws, presenter stays null and the next call tries again.
        if (presenter == null)
        {
            presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }
}
