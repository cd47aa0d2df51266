package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
* Module with associated resources:
*
* Description, Tooltip, Header and icon for menu entry with its svg-File.
*
* The resources will be visible inside the menu structure of spirit-gwt
*/
public class GPDataModule extends ModuleBase<GPDataPresenter> {
	/*
	 * Module ID. Must be added to com.lanbelor.gwt.authorizations.client.ModuleResource
	 */
	public static final String ID = ModuleResource.MODULE_GPDATA.getName();
	/*
	 * ClientFactory for module instances of Presenter and View
	 */
	protected ClientFactoryGPData clientFactoryModule;
	
	/**
	 * The client factory comes from GWT.create, so which implementation is used is decided by
	 * deferred binding, not by this class. The menu texts below are fixed strings and do not
	 * follow the language events.
	 */
	public GPDataModule() {
        super();
        /*
        * Init clientFactoryModule to create presenter and view through it
        */
        this.clientFactoryModule = GWT.create(ClientFactoryGPData.class);
        /*
        * Add resources to module that will be visible inside the menu structure of spirit-gwt
        */
        this.toolTip = "Tooltip of GPData";
        this.description = "Description of GPData";
        this.displayName ="GPData";
        
    }
	
	@Override
	public String getId() {
        // The ID is the name of the MODULE_GPDATA entry in ModuleResource, so it always matches
        // the authorization resource for this module.
        return ID;
    }
	
	/**
     * Return icon as SVGResource using the ResourcesBundle
     */
    @Override
    public SVGResource getIconSvg() {
    	return GPDataResources.ACCESS.moduleIcon();
    }
    
    /**
     * Uses the general authorization rule so that all users will be allowed to enter this module.
     */
	@Override
	public String getAuthorizationRule() {
		// The rule is handed over as the enum constant's name, not as the enum itself.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}
	
	  /*
	   * Creates the presenter asynchronously
	   */
	  @Override
	  public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
	    createAsyncPresenter(callback);
	  }
	  
	  @Override
	  protected GPDataPresenter createPresenter() throws Exception {
	      // With ClientFactoryGPDataImpl the presenter and view are held in static fields, so
	      // every GPDataModule instance receives the same presenter.
	      return clientFactoryModule.getPresenter(this.getModuleContext());
	  }

	  @Override
	  public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
	      return super.getModuleClientConfig();
	  }
}
