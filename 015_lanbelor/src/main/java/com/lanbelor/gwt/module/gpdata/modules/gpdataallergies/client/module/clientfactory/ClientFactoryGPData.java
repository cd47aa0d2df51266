/*
 * Factory contract for the allergies module's presenter and view, each built from the same module
 * context; getPresenter may throw while creating its presenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{
	GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
