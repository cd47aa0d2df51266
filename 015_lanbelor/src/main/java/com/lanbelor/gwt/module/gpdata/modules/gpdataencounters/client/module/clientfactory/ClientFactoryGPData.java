/*
 * Factory contract for the encounters view and presenter, each obtained for a given module
 * context; getPresenter may throw while the presenter is being built.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{ 
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	
	/**
	 * The implementation builds the presenter around the view returned by getView.
	 */
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
