/*
 * Supplies this area's modules to the module framework: each call to getModules builds a fresh
 * list holding one new GPDataAllergiesModule, so no instance is shared between calls.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.GPDataAllergiesModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataAllergiesImpl implements ModuleFactoryGPDataAllergies
{
    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules()
    {
        // Capacity 1 matches the single module added below.
        Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<>(1);
        modules.add(new GPDataAllergiesModule());
        return modules;
    }
}
