/*
 * Declares how the onboarding view and presenter are obtained for a given module and client
 * config. The module creates this factory with GWT.create, so deferred binding chooses the
 * concrete class.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.onboarding.client.module.OnboardingModule;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenter;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.OnboardingView;

public interface ClientFactoryOnboarding {
	public OnboardingView getOnboardingView(OnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig);

	/**
	 * May throw because building the presenter can fail.
	 */
	public OnboardingPresenter getOnboardingPresenter(OnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
