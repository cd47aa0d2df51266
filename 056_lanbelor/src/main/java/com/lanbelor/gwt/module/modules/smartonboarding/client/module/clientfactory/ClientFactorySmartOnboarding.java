/*
 * Declares the factory the onboarding module uses to get its presenter and view, both built from
 * the module and its client config.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.SmartOnboardingModule;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter.SmartOnboardingPresenter;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.SmartOnboardingView;

public interface ClientFactorySmartOnboarding
{
    public SmartOnboardingView getSmartOnboardingView(SpiritGwtApplicationModuleConfig moduleClientConfig, SmartOnboardingModule module);
    /**
     * Takes the module before the config, the reverse of the view method's order. It may throw
     * while building the presenter.
     */
    public SmartOnboardingPresenter getSmartOnboardingPresenter(SmartOnboardingModule smartOnboardingModule,
                                                                SpiritGwtApplicationModuleConfig moduleClientConfig)
        throws Exception;


}
