/*
 * Builds the fitness details view and presenter on first request and keeps each in a static field,
 * so every instance of this factory hands out the same pair afterwards. The presenter gets the
 * event bus of the GWT-created ClientFactory and the view returned by getFitnessDetailsView.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenterImpl;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.FitnessDetailsView;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.FitnessDetailsViewImpl;

public class ClientFactoryFitnessDetailsImpl implements ClientFactoryFitnessDetails
{

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected static FitnessDetailsView viewFitnessDetails;
	protected static FitnessDetailsPresenter presenterFitnessDetails;

	@Override
	public FitnessDetailsView getFitnessDetailsView(FitnessDetailsModule module)
	{
		// Once a view exists, the module passed on later calls is ignored.
		if (viewFitnessDetails == null)
		{
			viewFitnessDetails = new FitnessDetailsViewImpl(module);
		}
		return viewFitnessDetails;
	}

	@Override
	public FitnessDetailsPresenter getFitnessDetailsPresenter(FitnessDetailsModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception
	{
		if (presenterFitnessDetails == null)
		{
			// Asking for the view here makes sure it exists before the presenter and is built with
			// the same module.
			presenterFitnessDetails = new FitnessDetailsPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, this.getFitnessDetailsView(module));
		}
		return presenterFitnessDetails;
	}

}
