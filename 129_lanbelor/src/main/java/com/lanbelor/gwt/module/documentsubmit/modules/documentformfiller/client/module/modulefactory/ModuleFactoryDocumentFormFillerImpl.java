/*
 * Each getModules call returns a new list holding one newly constructed DocumentFormFillerModule,
 * so repeated calls never return the same module object.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.DocumentFormFillerModule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory to create module
 */
public class ModuleFactoryDocumentFormFillerImpl implements ModuleFactoryDocumentFormFiller {

   @Override
   public Collection<Module<?>> getModules() {
      ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
      modules.add(new DocumentFormFillerModule());
      return modules;
   }

}
