package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Module factory for the license creation expert module.
 * Is used to create or pass through all modules of the license creation expert module.
 *
 */
public interface ModuleFactoryLicenseCreation extends ModuleFactory
{
	// Abstract Methods (ModuleFactory)
}
