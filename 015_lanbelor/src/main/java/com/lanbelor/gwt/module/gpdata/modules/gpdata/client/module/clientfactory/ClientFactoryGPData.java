/*
 * Declares how the module obtains its view and presenter, each built from the same module context.
 * Only presenter creation declares a checked exception, so callers such as createPresenter must
 * let it propagate or handle it.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.GPDataView;

/**
*
* ClientFactoryGPData is the interface of ClientFactoryGPDataImpl
* It declares getPresenter() and getView()
*/

public interface ClientFactoryGPData {
	
	GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	
	/**
	 * Declared to throw Exception, so a failure while building the presenter reaches the caller.
	 */
	GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
	
}
