package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.GPDataViewImpl;

/**
*
* ClientFactoryGPDataImpl is the implementation of the interface ClientFactoryGPData
* It instantiates the View- and Presenter-implementation
*/
public class ClientFactoryGPDataImpl implements ClientFactoryGPData {
	   protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	   
	   /**
	    * Static, so one view and one presenter are shared by all factory instances. Only the
	    * moduleContext of the first call is used, and later contexts are ignored.
	    */
	   protected static GPDataView view = null;
	   protected static GPDataPresenter presenter = null;
	   
	   public ClientFactoryGPDataImpl() {
	    }
	   
	   /**
	    * Returns the shared view instance, creating it on first use.
	    * @param moduleContext
	    */
	   public GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		   if (view == null) {
			   view = new GPDataViewImpl(moduleContext);
		   }

		   return view;
	   }
	   
	   /**
	    * Returns the shared presenter instance, creating it with the view on first use.
	    * @param moduleContext
	    */
	 
	    public GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception {
	    	if (presenter == null) {
	    		// The view is obtained through getView, so the presenter and any later getView
	    		// call share the same cached view.
	    		presenter = new GPDataPresenterImpl(moduleContext, getView(moduleContext));
	    	}
	        return presenter;
	    }
	}
