package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView;

/**
 * Module Client factory for Module GPData, provides manager for Singleton View and Presenter
 * 
 * 
 */
public interface ClientFactoryGPData {
	
	/**
	 * Provides the singleton module view
	 * @return singleton view
	 */
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	
	/**
	 *  Provides the singleton module presenter 
	 * @return singleton presenter
	 * @throws Exception 
	 */
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
