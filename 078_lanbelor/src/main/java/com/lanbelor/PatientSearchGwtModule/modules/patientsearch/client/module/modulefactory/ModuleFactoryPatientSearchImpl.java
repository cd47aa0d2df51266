/*
 * Supplies the patient search module list: each call returns a new ArrayList, sized for one entry,
 * that holds a newly constructed PatientSearchModule.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.modulefactory;

import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.PatientSearchModule;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryPatientSearchImpl implements ModuleFactoryPatientSearch
{
    public Collection<Module<? extends Presenter<?,?>>> getModules()
    {
        Collection<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?,?>>>(1);
        {
            // The constructor's registrations and event binding run again on every call.
            modules.add(new PatientSearchModule());
        }
        return modules;
    }
}
