/*
 * Marker type for this module's factory, adding nothing beyond ModuleFactory.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryFitnessDummy extends ModuleFactory {
	
}
