/*
 * Abstracts creating the Clinical Items view and presenter, both built from a module context.
 * ClientFactoryGPDataImpl returns cached instances from both methods.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData {

    GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
    /**
     * Declared to throw because presenter construction can fail, and createPresenter passes the
     * exception on.
     */
    GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
