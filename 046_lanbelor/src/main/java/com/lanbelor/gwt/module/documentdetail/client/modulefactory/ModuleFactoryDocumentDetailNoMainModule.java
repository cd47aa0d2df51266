/*
 * On each call, returns a new list with one document detail module that is marked as not the main
 * module and as created on startup.
 */
package com.lanbelor.gwt.module.documentdetail.client.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentdetail.client.DocumentDetailModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentDetailNoMainModule extends ModuleFactoryDocumentDetailImpl {

  @Override
  public Collection<Module<?>> getModules() {
    ArrayList<Module<?>> modules = new ArrayList<Module<?>>();

    Module<?> module = new DocumentDetailModule();
    module.setMainModule(false);
    module.setCreatedOnStartup(true);
    modules.add(module);

    return modules;
  }

}
