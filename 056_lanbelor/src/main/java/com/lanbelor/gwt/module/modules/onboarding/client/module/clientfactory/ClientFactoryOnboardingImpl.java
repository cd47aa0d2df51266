/*
 * Lazily builds one onboarding view and one presenter and caches them in static fields, so every
 * factory instance hands out the same pair. The presenter receives the event bus from a shared
 * ClientFactory and its view from getOnboardingView.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.onboarding.client.module.OnboardingModule;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenter;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenterImpl;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.OnboardingView;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.OnboardingViewImpl;

public class ClientFactoryOnboardingImpl implements ClientFactoryOnboarding {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * Because these fields are static, the module and config from the first call win; later calls
	 * return the cached objects whatever they pass.
	 */
	protected static OnboardingView viewOnboarding;
	protected static OnboardingPresenter presenterOnboarding;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public OnboardingView getOnboardingView(OnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) {
		
		if(viewOnboarding == null) {
			
			viewOnboarding = new OnboardingViewImpl(module);
		}
		
		return viewOnboarding;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OnboardingPresenter getOnboardingPresenter(OnboardingModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
		
		if(presenterOnboarding == null) {
			
			// The view is fetched or created first so the presenter always wraps the cached view.
			// If the constructor throws, the field stays null and the next call tries again.
			presenterOnboarding = new OnboardingPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getOnboardingView(module, moduleClientConfig));
		}
		
		return presenterOnboarding;
	}
}
