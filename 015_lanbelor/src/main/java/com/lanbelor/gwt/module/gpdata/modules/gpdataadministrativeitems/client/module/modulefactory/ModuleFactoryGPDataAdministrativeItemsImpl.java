/*
 * Supplies the administrative items module to the application as a single-element collection.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.GPDataAdministrativeItemsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataAdministrativeItemsImpl
implements ModuleFactoryGPDataAdministrativeItems
{

    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules()
    {
        // Each call builds a new list and a new module instance; the capacity of 1 matches the one
        // module added.
        ArrayList<Module<? extends Presenter<?, ?> >> modules = new ArrayList<Module<? extends Presenter<?, ?> >>(1);
        modules.add(new GPDataAdministrativeItemsModule());
        return modules;
    }


}
