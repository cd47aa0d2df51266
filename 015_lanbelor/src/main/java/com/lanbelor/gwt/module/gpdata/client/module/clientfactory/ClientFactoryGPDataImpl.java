/*
 * Lazily builds one GPData view and one presenter and keeps them in static fields, so every
 * instance of this factory hands back the same pair. Building the presenter first builds or reuses
 * the view, then wires both to the event bus of the shared client factory.
 */
package com.lanbelor.gwt.module.gpdata.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.view.GPDataViewImpl;

public class ClientFactoryGPDataImpl implements ClientFactoryGPData
{
    protected static ClientFactory clientFactory = GWT.create( ClientFactory.class );

    /**
     * Static, so the module passed on the first call fixes the view; later calls return it and
     * ignore their arguments.
     */
    protected static GPDataView viewGPData;
    protected static GPDataPresenter presenterGPData;

    @Override
    public GPDataView getGPDataView( SpiritGwtApplicationModuleConfig moduleClientConfig, GPDataModule module )
    {
        if( viewGPData == null )
        {
            viewGPData = new GPDataViewImpl( module );
        }

        return viewGPData;
    }

    @Override
    public GPDataPresenter getGPDataPresenter( GPDataModule module, SpiritGwtApplicationModuleConfig moduleClientConfig ) throws Exception
    {
        // Same caching as the view: the module and config of the first call that completes are
        // kept for good.
        if( presenterGPData == null )
        {
            presenterGPData = new GPDataPresenterImpl( clientFactory.getEventBus(), module, moduleClientConfig, getGPDataView( moduleClientConfig, module ) );
        }

        return presenterGPData;
    }
}
