/*
 * Abstract factory for the module's view and presenter. Both methods take the module context that
 * the created objects are built with, and creating the presenter may throw.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{

	GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
		throws Exception;

}
