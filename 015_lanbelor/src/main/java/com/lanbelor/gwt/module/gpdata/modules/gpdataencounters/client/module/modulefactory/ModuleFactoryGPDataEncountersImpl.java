package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.GPDataEncountersModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Module factory providing the GP data encounters module
 */
public class ModuleFactoryGPDataEncountersImpl implements ModuleFactoryGPDataEncounters
{

  @Override
  public Collection<Module<? extends Presenter<?, ?>>> getModules()
  {
    // Return a collection of modules (= collection of presenters) located within this module factory
    ArrayList<Module<? extends Presenter<?, ?>>> list = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

    list.add(new GPDataEncountersModule());
    return list;
  }
  
}
