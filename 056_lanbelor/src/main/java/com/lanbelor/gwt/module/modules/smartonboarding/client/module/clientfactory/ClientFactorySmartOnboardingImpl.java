/*
 * Creates the onboarding view and presenter lazily and keeps each in a static field, so all
 * factory instances hand out the same objects. The first request for the presenter also builds the
 * view with the same module, then wires both to the shared event bus.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.SmartOnboardingModule;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenter;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenterImpl;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.SmartOnboardingView;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.SmartOnboardingViewImpl;

public class ClientFactorySmartOnboardingImpl implements ClientFactorySmartOnboarding
{
    /**
     * Shared by all instances; it supplies the event bus handed to the presenter.
     */
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

    /**
     * Null until first requested. Once set, module and config arguments from later calls have no
     * effect.
     */
    protected static SmartOnboardingView viewSmartOnboarding;
    protected static SmartOnboardingPresenter presenterSmartOnboarding;

    @Override
    public SmartOnboardingView getSmartOnboardingView(SpiritGwtApplicationModuleConfig moduleClientConfig, SmartOnboardingModule module)
    {
        if (viewSmartOnboarding == null)
        {
            viewSmartOnboarding = new SmartOnboardingViewImpl(module);
        }
        return viewSmartOnboarding;
    }

    @Override
    public SmartOnboardingPresenter getSmartOnboardingPresenter(SmartOnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception
    {
        if (presenterSmartOnboarding == null)
        {
            // The presenter gets the config, the event bus and the view; the view itself is built
            // from only the module.
            presenterSmartOnboarding = new SmartOnboardingPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig,
                                                                        getSmartOnboardingView(moduleClientConfig, module));
        }
        return presenterSmartOnboarding;
    }
}
