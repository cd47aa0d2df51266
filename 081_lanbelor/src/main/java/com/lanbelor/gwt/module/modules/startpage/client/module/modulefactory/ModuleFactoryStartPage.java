/*
 * Marks the module factory type for the start page module.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryStartPage extends ModuleFactory {

}
