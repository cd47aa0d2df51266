/*
 * Registers the allergies entry of the GP data feature with the module framework. It supplies the
 * module ID, the display texts, an icon and an unrestricted authorization rule. createAsync hands
 * presenter creation to the base class. createPresenter asks the client factory for a presenter
 * built from this module's context, and that presenter becomes the module's entry point. The
 * client configuration is returned unchanged from the base class.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.clientfactory.ClientFactoryGPData;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.resources.GPDataResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

@SuppressWarnings({"nls"})
public class GPDataAllergiesModule
		extends ModuleBase<GPDataPresenter>
{
	public static final String ID = ModuleResource.MODULE_GPDATA_ALLERGIES.getName();

	// Deferred-binding factory that supplies this module's presenter and, through it, the view.
	protected ClientFactoryGPData	clientFactoryModule = GWT.create(ClientFactoryGPData.class);

	public GPDataAllergiesModule()
	{
		super();

		toolTip = "Tooltip of GPData";
		description = "Description of GPData";
		displayName = "Allergies";
	}

	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public SVGResource getIconSvg()
	{
		return GPDataResources.ACCESS.moduleIcon();
	}

	@Override
	public String getAuthorizationRule()
	{
		// The rule is passed as the enum constant's name string, so renaming the constant changes
		// the value the framework receives.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	protected GPDataPresenter createPresenter() throws Exception
	{
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
	{
		createAsyncPresenter(callback);
	}

	@Override
	public SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

}
