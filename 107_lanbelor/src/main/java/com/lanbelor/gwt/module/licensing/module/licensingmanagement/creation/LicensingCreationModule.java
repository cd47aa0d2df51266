/*
 * Describes the license creation module: a fixed tooltip, description and display name, an
 * identifier and an authorization rule taken from shared enums, and an SVG icon. Its presenter
 * comes from the licensing client factory, so repeated creations return the same cached presenter
 * and view.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.licensing.module.ModuleBaseLicensing;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.resources.images.ResourceImagesLicensingCreationModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

import org.vectomatic.dom.svg.ui.SVGResource;

public class LicensingCreationModule extends ModuleBaseLicensing<LicensingCreationPresenter>
{
	/**
	 * Computed once, at class load, from the shared module resource enum.
	 */
	public static final String ID = ModuleResource.MODULE_LICENSE_CREATION.getName(); 
	
	public LicensingCreationModule()
	{
		super();
		
		this.toolTip = "Spirit Licensing Creation";
		this.description = "Create Spirit Licenses";
		this.displayName = "License Creation";
		
	}
	
    public String getId()
    {
        return ID;
    }
    
    public String getAuthorizationRule()
    {
        // Returns the enum constant's name, so the rule string changes if the constant is renamed.
        return ModuleAuthorizationRule.ACCESS_MODULE_LICENSE_CREATION.name();
    }

	public SVGResource getIconSvg() 
	{
		return ResourceImagesLicensingCreationModule.ACCESS.moduleIcon();
	}

	@Override
	protected LicensingCreationPresenter createPresenter() throws Exception 
	{
		return clientFactoryModule.getPresenterLicensingCreation(getModuleContext());
	}	
    
    protected Presenter<?, ?> createDashboard()
    {
        // This module has no dashboard, so callers get null.
        return null;
    }

    public void createAsyncDashboard( CallbackCreateAsync< Presenter< ?, View< ? > > > callback )
    {
        createAsyncDashboard( callback );
    }
    
}
