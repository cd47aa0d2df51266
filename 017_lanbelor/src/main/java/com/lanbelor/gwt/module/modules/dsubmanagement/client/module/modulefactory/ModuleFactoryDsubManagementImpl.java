/*
 * Supplies the module list for this factory. Each call to getModules returns a new one-element
 * list holding a new DsubManagementModule, so callers never share a list or a module instance
 * obtained from it.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.DsubManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDsubManagementImpl implements ModuleFactoryDsubManagement
{

   @Override
   public Collection<Module<? extends Presenter<?, ?>>> getModules()
   {
      Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
      modules.add(new DsubManagementModule());
      return modules;
   }

}
