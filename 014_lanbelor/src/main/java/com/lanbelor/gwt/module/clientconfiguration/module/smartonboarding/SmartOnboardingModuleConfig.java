/*
 * Registers the smart onboarding module's configuration class with the class model under the
 * module resource's name. It inherits every setting from OnboardingModuleConfig and adds none.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.smartonboarding;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.module.onboarding.OnboardingModuleConfig;

/**
 * The client-side configuration of the SmartOnboardingModule: the settings of the onboarding.
 */
public class SmartOnboardingModuleConfig extends OnboardingModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty, but calling it loads the class, which runs the static registration.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_SMART_ONBOARDING.getName(), SmartOnboardingModuleConfig.class, "The client-side configuration of the SmartOnboardingModule");
	}
}
