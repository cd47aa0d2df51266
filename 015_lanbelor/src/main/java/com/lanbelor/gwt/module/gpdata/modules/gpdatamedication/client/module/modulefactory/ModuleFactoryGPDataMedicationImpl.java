package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.GPDataMedicationsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Implementation of {@link ModuleFactoryGPDataMedication} which returns a module factory list
 * with one instance of {@link GPDataMedicationsModule}.
 * 
 */

public class ModuleFactoryGPDataMedicationImpl implements ModuleFactoryGPDataMedication {

    /**
     * Returns a module factory list with one instance of {@link GPDataMedicationsModule}.
     * 
     * @return New module factory list with one instance of {@link GPDataMedicationsModule}.
     */

    @SuppressWarnings("unchecked")
    public Collection<Module<? extends Presenter<?, ?>>> getModules() {
        ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
        modules.add(new GPDataMedicationsModule());
        return modules;
    }

}
