/*
 * Contract for building the module's view and presenter from a module context. getPresenter may
 * throw because constructing the presenter can fail, and the module's createPresenter passes that
 * failure on.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{
    GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

    GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    throws Exception;
}
