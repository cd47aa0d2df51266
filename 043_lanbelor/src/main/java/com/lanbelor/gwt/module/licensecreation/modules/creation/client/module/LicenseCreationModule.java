package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.clientfactory.ClientFactoryLicenseCreation;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenter;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.images.ResourceImagesLicenseCreationModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

// A license creation module including a Presenter and a View
public class LicenseCreationModule extends ModuleBase<LicenseCreationPresenter>
{
	/* Fields */
	public static final String ID = ModuleResource.MODULE_LICENSE_CREATION.getName();

	/**
	 * GWT.create picks the factory implementation by deferred binding, so the concrete class is
	 * set by the module configuration, not here.
	 */
	protected ClientFactoryLicenseCreation clientFactoryModule = (ClientFactoryLicenseCreation) GWT.create(ClientFactoryLicenseCreation.class);

	/* Constructors */
	public LicenseCreationModule()
	{
		super();

		this.toolTip = "License Creation";
		this.description = "License Creation";
		this.displayName = "License Creation";
	}

	/* Getter */

	/**
	 * Gets the id of a module Id represents the module in shared Context
	 *
	 * @return The id of the module
	 */
	@Override
	public String getId()
	{
		// The id is the name of the ModuleResource constant, so the shared context finds this
		// module by that name.
		return ID;
	}

	@Override
	public String getAuthorizationRule()
	{
		// The rule string is the enum constant's name, so renaming the constant changes the
		// authorization rule that is checked.
		return ModuleAuthorizationRule.ACCESS_MODULE_LICENSE_CREATION.name();
	}

	@Override
	public SVGResource getIconSvg()
	{
		return ResourceImagesLicenseCreationModule.ACCESS.moduleIcon();
	}

	/* Methods */
	@Override
    protected LicenseCreationPresenter createPresenter() throws Exception {
		// The factory caches the presenter in a static field, so every module instance gets the
		// presenter built with the first context passed in.
		return clientFactoryModule.getPresenter(getModuleContext());
    }

	/**
	 * Returns presenter through asynchronous callback method.
	 *
	 * @param callback Callback that obtains the presenter instance.
	 */
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?,?>> callback)
	{
		createAsyncPresenter(callback);
	}
}
