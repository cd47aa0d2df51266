/*
 * Contract for building the DsubManagement view, its resources and its presenter. Both getView and
 * getPresenter take the module context, so an implementation can pass the context on to what it
 * creates.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenter;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.DsubManagementView;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;

public interface ClientFactoryDsubManagement
{

   public ResourcesDsubManagementView getResources();

   public DsubManagementView getView(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

   /**
    * Declared to throw, so callers such as the module's createPresenter must propagate or handle
    * the failure.
    */
   public DsubManagementPresenter getPresenter(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
