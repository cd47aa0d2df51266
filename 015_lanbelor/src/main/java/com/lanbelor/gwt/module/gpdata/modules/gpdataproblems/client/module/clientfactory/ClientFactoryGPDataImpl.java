package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.GPDataViewImpl;

//---------------------------------------
//Implementation of the ClientFactory 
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
public class ClientFactoryGPDataImpl implements ClientFactoryGPData
{

	/// Static instance of the ClientFactory holds all communications instances
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
    /// View 
    protected static GPDataView     view    = null;

    /// Presenter formally defined for the module; 
    /// Module's Presenter is defined explicitly
    protected static GPDataPresenter presenter  = null;

	/**
	 * The view is static and shared by every factory instance. The context is used only when the
	 * view is first created and ignored afterwards.
	 */
	@Override
	public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
	    // Create the view, if not available yet

	    if (view == null) {
	      // Only the constructor runs here; initialization happens later through the view's own
	      // callback-based process.
	      view = new GPDataViewImpl(moduleContext);
	    }

	    // Return the view (e.g. for setting the presenter or returning it),
	    // if available

	    return view;
	}

	@Override
	public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception 
	{
		// The presenter is created once and wraps the same static view that getView returns, so
		// view and presenter always stay paired.
		if (presenter == null)
			presenter= new GPDataPresenterImpl(moduleContext, this.getView(moduleContext));		
					
		return presenter;
		
	}
}
