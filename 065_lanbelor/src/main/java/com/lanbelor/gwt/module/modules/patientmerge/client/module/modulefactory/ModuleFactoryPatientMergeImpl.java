/*
 * Supplies this factory's modules: each call returns a new list holding one newly created
 * PatientMergeModule.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.PatientMergeModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryPatientMergeImpl implements ModuleFactoryPatientMerge {

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.modulefactory.ModuleFactory#getModules()
     */
    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules() {
        // Capacity 1 matches the single module added below.
        ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
        modules.add(new PatientMergeModule());
        return modules;
    }

}
