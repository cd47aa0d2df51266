package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Factory for the GPData Modules
 */
public interface ModuleFactoryGPDataProblems extends ModuleFactory
{
    
}
