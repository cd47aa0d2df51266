/*
 * Supplies the module list for Clinical Items. Each getModules call returns a new single-element
 * list holding a fresh GPDataClinicalItemsModule.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.GPDataClinicalItemsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataClinicalItemsImpl implements ModuleFactoryGPDataClinicalItems {

    @Override
    public Collection<Module<? extends Presenter<?,?>>> getModules() {
        // A capacity of 1 matches the single module added below.
        Collection<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>( 1 );
        modules.add(new GPDataClinicalItemsModule());
        return modules;
    }
}
