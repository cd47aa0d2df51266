/*
 * Registers the fitness details feature as a module. The constructor obtains its client factory
 * through GWT deferred binding and sets its display texts. createPresenter later asks that factory
 * for the presenter, passing this module and the result of getModuleClientConfig. Asynchronous
 * creation is routed to the base class's non-config path, and loadConfig has an empty body.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.clientfactory.ClientFactoryFitnessDetails;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public class FitnessDetailsModule extends ModuleBase<FitnessDetailsPresenter>
{
	/**
	 * Taken from the shared ModuleResource entry, so the ID matches the name registered there for
	 * this module.
	 */
	public static final String ID = ModuleResource.MODULE_FITNESS_DETAILS.getName();

	/** The client factory of the module. */
	protected ClientFactoryFitnessDetails clientFactoryFitnessDetails;

	public FitnessDetailsModule()
	{
		super();

		// Create the client factory of the module.
		this.clientFactoryFitnessDetails = GWT.create(ClientFactoryFitnessDetails.class);

		/** Set module properties. **/
		this.toolTip = "Tooltip of FitnessDetails";
		this.description = "Description of FitnessDetails";
		this.displayName = "FitnessDetails";

	}

	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public String getAuthorizationRule()
	{
		// The rule is the enum constant's name, so renaming the constant changes the string
		// returned here.
		return ModuleAuthorizationRule.ACCESS_MODULE_FITNESS_DETAILS.name();
	}

	@Override
	protected FitnessDetailsPresenter createPresenter() throws Exception
	{

		// The factory implementation keeps its presenter in a static field, so only the first call
		// uses this module and config; later calls get that same presenter back.
		return this.clientFactoryFitnessDetails.getFitnessDetailsPresenter(this, this.getModuleClientConfig());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
	{

		super.createAsyncPresenterNonConfig(callback);
	}

	@Override
	protected void loadConfig(CallbackLoadConfig calloackConfig)
	{

	}

	@Override
	public String getLicense()
	{

		// Returns the LICENSE_FOR_EVERYTHING constant of LicenseAccessImplMock rather than a value
		// specific to this module.
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

}
