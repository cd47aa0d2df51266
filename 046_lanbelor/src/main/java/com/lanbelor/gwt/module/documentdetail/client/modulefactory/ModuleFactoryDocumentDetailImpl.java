/*
 * On each call, returns a new list holding one new document detail module, with its main-module
 * and startup flags left as the module sets them.
 */
package com.lanbelor.gwt.module.documentdetail.client.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentdetail.client.DocumentDetailModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentDetailImpl implements ModuleFactoryDocumentDetail {

  @Override
  public Collection<Module<?>> getModules() {
    ArrayList<Module<?>> modules = new ArrayList<Module<?>>();

    modules.add(new DocumentDetailModule());

    return modules;
  }

}
