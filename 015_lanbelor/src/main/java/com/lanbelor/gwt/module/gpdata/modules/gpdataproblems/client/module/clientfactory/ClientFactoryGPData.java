package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.GPDataView;

//---------------------------------------
//ClientFactory 
//---------------------------------------
//<-- TAG:CODE-GENERATOR:CONSTRUCT 
/**
 *
 * As the Gwt module is loaded via gwt.create, it is not possible to define an
 * explicit parameter when defining the loadable asynchronous creatable class.
 * Therefore the module cannot receive its module instance in an explicit way.
 * The solution, while keeping the module independence is to use a static instance
 * of the module's clientFactory, e.g. via a static ClientFactory,
 * pre-created and configured before the loading of the module itself.
 * 
 * 
 */
public interface ClientFactoryGPData 
{
	/**
	 * Get the module-specific view. The view is not modal, so no create/initialize process
	 * is defined.
	 * 
	 * @param moduleContext
	 *          Context of the module
	 */
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * Get the module-specific presenter, creating it together with its view
	 * on first access.
	 * 
	 * @param moduleContext
	 *          Context of the module
	 */
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception ;
}
