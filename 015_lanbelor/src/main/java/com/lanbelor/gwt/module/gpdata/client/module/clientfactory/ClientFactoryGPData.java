/*
 * Declares the factory the module uses to obtain its view and presenter; the two methods take the
 * module and config in opposite order.
 */
package com.lanbelor.gwt.module.gpdata.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{
    public GPDataView getGPDataView( SpiritGwtApplicationModuleConfig moduleClientConfig, GPDataModule module );

    /**
     * Declared to throw because building a presenter can fail in its constructor.
     */
    public GPDataPresenter getGPDataPresenter( GPDataModule module, SpiritGwtApplicationModuleConfig moduleClientConfig ) throws Exception;
}
