/*
 * Supplies the module list for this feature: each call to getModules builds a new list holding one
 * new GPDataProblemsModule, so callers never share a list or module instance between calls.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.GPDataProblemsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataProblemsImpl implements ModuleFactoryGPDataProblems
{

    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules()
    {
        ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
        modules.add(new GPDataProblemsModule());
        return modules;
    }
}
