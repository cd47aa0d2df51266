/*
 * Plugs the onboarding feature into the module framework through ModuleBase. The constructor sets
 * the tooltip, description and display name, and registers the SHOW_ONBOARDING remote action step.
 * createAsync hands off to the base class's non-config creation path. createPresenter gets the
 * presenter from a client factory built by GWT deferred binding and passes it this module and its
 * client config.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.onboarding.OnboardingModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.onboarding.client.module.clientfactory.ClientFactoryOnboarding;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter.OnboardingPresenter;
import com.lanbelor.gwt.module.modules.onboarding.client.resources.OnboardingResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class OnboardingModule extends ModuleBase<OnboardingPresenter> {

	/**
	 * Derived from the module resource entry's name, so getId always returns the same string the
	 * authorization layer knows this module by.
	 */
	public static final String ID = ModuleResource.MODULE_ONBOARDING.getName();
	
	// Create ClientFactory instance for onboarding module
	protected ClientFactoryOnboarding clientFactoryOnboarding = GWT.create(ClientFactoryOnboarding.class);
	
	public OnboardingModule() {
		
		// Tooltip
		toolTip = "Tooltip of Onboarding";
		
		// Main menu documentation
		description = "Description of Onboarding";
		
		// Title of the module
		displayName = "Onboarding";
		
		// Add into supportedRemoteActionSteps the name of the place you want your module to open up
		registerSupportedRemoteActionStep(ModuleRemoteActionStep.SHOW_ONBOARDING);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected OnboardingPresenter createPresenter() throws Exception {
		// The shown factory implementation keeps the presenter in a static field, so only the
		// first call builds it; on later calls the module and config passed here are ignored.
		return clientFactoryOnboarding.getOnboardingPresenter(this, getModuleClientConfig());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Uses the base class's non-config creation path, which fits the empty loadConfig below.
		createAsyncPresenterNonConfig(callback);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLicense() {
		
		// Return mock license
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SVGResource getIconSvg() {
		
		// Returns icon of the module
		return OnboardingResources.ACCESS.moduleIcon();
	}
	
	/* (non-Javadoc)
	 * @see ModuleBase#getModuleClientConfig()
	 */
	@Override
	public OnboardingModuleConfig getModuleClientConfig() {
		// The cast assumes the base class holds an OnboardingModuleConfig; any other config type
		// makes this throw ClassCastException.
		return (OnboardingModuleConfig) super.getModuleClientConfig();
	}
}
