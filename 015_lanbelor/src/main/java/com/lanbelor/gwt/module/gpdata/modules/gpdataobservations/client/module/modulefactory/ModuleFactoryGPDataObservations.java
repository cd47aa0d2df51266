package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Definition of locally provided module factory interface
 * 
 * 
 */
public interface ModuleFactoryGPDataObservations extends ModuleFactory {

	// Nothing to add
}
