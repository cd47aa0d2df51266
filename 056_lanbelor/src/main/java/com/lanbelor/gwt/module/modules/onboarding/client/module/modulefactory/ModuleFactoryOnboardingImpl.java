/*
 * Supplies the onboarding module to the framework. Each getModules call returns a new list holding
 * one new OnboardingModule that is marked as not the main module.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.onboarding.client.module.OnboardingModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryOnboardingImpl implements ModuleFactoryOnboarding {

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.modulefactory.ModuleFactory#getModules()
	 */
	@Override
	public Collection<Module<?>> getModules() {
		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
		
		// A new module object on every call; its presenter still comes from the static cache in
		// ClientFactoryOnboardingImpl.
		OnboardingModule onboardingModule = new OnboardingModule();
		onboardingModule.setMainModule(false);
		modules.add(onboardingModule);
		
		return modules;
	}
}
