/*
 * Supplies the licensing modules to the module framework, currently only the licensing management
 * module. Each call to getModules builds a new list and new module instances, so callers don't
 * share module objects.
 */
package com.lanbelor.gwt.module.licensing.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.LicensingManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The default factory for the licensing {@link Module}s.
 */
public class ModuleFactoryLicensingImpl implements ModuleFactoryLicensing{

    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules() {

        // A capacity of 1 matches the single module added below.
        final List<Module<? extends Presenter<?, ?>>> modules = new ArrayList<>(1);

        //Licensing Plugin Modules
        modules.add(new LicensingManagementModule());

        return modules;
    }
}
