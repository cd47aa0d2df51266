/*
 * Supplies the modules this package contributes, which is just the smart onboarding module.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.SmartOnboardingModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactorySmartOnboardingImpl implements ModuleFactorySmartOnboarding
{
    public Collection<Module<?>> getModules()
    {
        // Each call builds a new list and a new module, so callers may change the returned list.
        ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
        
        // All your modules should be registered here
        modules.add(new SmartOnboardingModule());

        return modules;
    }
}
