package com.lanbelor.gwt.module.gpdata.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataImpl implements ModuleFactoryGPData
{
    public ModuleFactoryGPDataImpl()
    {
    }

    /**
     * Returns a new list with a new GPDataModule on every call. Their presenter is still the
     * single cached one.
     */
    public Collection<Module<? extends Presenter<?, ?>>> getModules()
    {
        // Create an array list for the modules
        ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();

     // For every required module call NEW to create it and add it to the list
        modules.add( new GPDataModule() );

        return modules;
    }
}
