/*
 * Builds the fitness dashboard view and presenter lazily and keeps each in a static field, so
 * every factory instance in the running application hands out the same pair. The presenter is
 * wired to the event bus of the shared ClientFactory and to the view returned by
 * getFitnessDashboardView.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenter;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.presenter.FitnessDashboardPresenterImpl;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardView;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.FitnessDashboardViewImpl;

public class ClientFactoryFitnessDashboardImpl implements ClientFactoryFitnessDashboard
{
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    /**
     * Static, so the cache outlives any single factory object; once set, the module passed to
     * later calls is ignored.
     */
    protected static FitnessDashboardView viewFitnessDashboard;

    protected static FitnessDashboardPresenter presenterFitnessDashboard;

    @Override
    public FitnessDashboardView getFitnessDashboardView(FitnessDashboardModule module)
    {
        if(viewFitnessDashboard == null)
        {
            viewFitnessDashboard = new FitnessDashboardViewImpl(module);
        }
        return viewFitnessDashboard;
    }

    @Override
    public FitnessDashboardPresenter getFitnessDashboardPresenter(FitnessDashboardModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception
    {
        if(presenterFitnessDashboard == null)
        {
            // Going through getFitnessDashboardView makes the presenter use the cached view; later
            // calls return this presenter even if module or config differ.
            presenterFitnessDashboard = new FitnessDashboardPresenterImpl(clientFactory.getEventBus(),module,moduleClientConfig,getFitnessDashboardView(module));
        }
        return presenterFitnessDashboard;
    }
}
