package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/*
 * The module factory is the class that is parsed when the application or a module accesses 
 * an external module. For each external module the module factory has to be parsed.
 *
 * The module factory is used to create/provide the respective module(s) to load when a 
 * external module is accessed.
 */
public interface ModuleFactoryGPDataEncounters extends ModuleFactory
{

}
