/*
 * Registers the problems module with the host framework through its ID, display texts, SVG icon
 * and unrestricted access rule. Presenter creation is delegated to a client factory obtained with
 * GWT.create. createAsync passes its callback to the base class's asynchronous presenter creation.
 * With ClientFactoryGPDataImpl, the view and presenter live in static fields, so every call after
 * the first returns the same presenter.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

//<-- TAG:CODE-GENERATOR:CONSTRUCT 
public class GPDataProblemsModule extends ModuleBase<GPDataPresenter> {
	
	/// ID of the module
	public static final String 	ID = ModuleResource.MODULE_GPDATA_PROBLEMS.getName();

    /// Creation of the module client factory or normal presenter
    protected ClientFactoryGPData clientFactoryModule = GWT.create(ClientFactoryGPData.class);

	/**
     * Default constructor
     */
    public GPDataProblemsModule() {
    	
        super();

    	//
    	// General Information of the module 
    	
    	this.toolTip	= "Tooltip of GPData";
        this.description = "Description of GPData";
        this.displayName = "Problems";
    }

    @Override
    public String getId() {
        // ID is read from the module resource enum once, when the class loads.
        return ID;
    }

    @Override
    public SVGResource getIconSvg() {
		// Icon comes from the shared accessor of the module's SVG resource bundle.
		return GPDataResources.ACCESS.moduleIcon();
    }
    
    //<-- TAG:CODE-GENERATOR:CONSTRUCT 
    @Override
    public String getAuthorizationRule() {
    	
    	// The rule is returned as the enum constant's name string.
    	return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();	
    }

    @Override
    protected GPDataPresenter createPresenter() throws Exception
    {
    	// The same context reaches both the view and the presenter that the factory builds.
    	return clientFactoryModule.getPresenter(getModuleContext());
    }
    
    @Override
    public void createAsync(final CallbackCreateAsync<Presenter<?,?>>  callback) 
    {
    	this.createAsyncPresenter(callback);
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
    	// Only narrows the generic return type to the base configuration class.
    	return super.getModuleClientConfig();
    }
}
