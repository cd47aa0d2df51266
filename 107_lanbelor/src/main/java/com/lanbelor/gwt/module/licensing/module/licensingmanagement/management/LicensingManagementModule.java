/*
 * Describes the licensing management module to the module framework. Its identifier comes from the
 * module resource enumeration, its access rule from the authorization enumeration, and its icon
 * from the module's image bundle. The constructor fills in the tooltip, description and display
 * name that the base class holds. Neither presenter is built here directly: both the main
 * presenter and the dashboard presenter are obtained from the client factory, and asynchronous
 * dashboard creation is handed to a base class helper.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.licensing.module.ModuleBaseLicensing;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.resources.images.ResourceImagesLicensingManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

import org.vectomatic.dom.svg.ui.SVGResource;

public class LicensingManagementModule extends ModuleBaseLicensing<LicensingManagementPresenter>
{
	//-------------------------------------------------------------------------
    //MEMBERS - VARIABLES
    //-------------------------------------------------------------------------
	public static final String ID = ModuleResource.MODULE_LICENSING_MANAGEMENT.getName();
	
	//-------------------------------------------------------------------------
	//CONSTRUCTOR(S)
	//-------------------------------------------------------------------------
	public LicensingManagementModule()
	{
		this.toolTip = "Spirit Licensing Management";
		this.description = "Manage Spirit Licensing";
		this.displayName = "Licensing Management";
	}
	
	//-------------------------------------------------------------------------
	//METHODS - ABSTRACT
	//-------------------------------------------------------------------------
	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public String getAuthorizationRule()
	{
		// The constant's name is returned as the rule string, so renaming the enum constant
		// changes the rule that is checked.
		return ModuleAuthorizationRule.ACCESS_MODULE_LICENSING_MANAGEMENT.name();
	}

	@Override
	public SVGResource getIconSvg()
	{
		return ResourceImagesLicensingManagementModule.ACCESS.moduleIcon();
	}
	
	@Override
	protected LicensingManagementPresenter createPresenter() throws Exception
	{
		return super.clientFactoryModule.getPresenterLicensingManagement(this.getModuleContext());
	}
	
	@Override
	public void createAsyncDashboard(CallbackCreateAsync<Presenter<?, View<?>>> callbackCreate)
	{
		// Creation is delegated to the base class helper instead of calling createDashboard here.
		createAsyncPresenterDashboard(callbackCreate);
	}
	
	@Override
	protected Presenter<?, ?> createDashboard() throws Exception
	{
		// The dashboard gets its own context typed to the dashboard presenter class, unlike
		// createPresenter, which passes the module's own context.
		return super.clientFactoryModule.getPresenterLicensingManagementDashboard(this.getModuleContextForPresenterType(LicensingManagementDashboardPresenter.class));
	}
}
