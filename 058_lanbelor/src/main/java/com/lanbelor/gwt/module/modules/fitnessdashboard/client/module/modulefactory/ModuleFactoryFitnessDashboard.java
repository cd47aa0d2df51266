/*
 * Marker type for the fitness dashboard's module factory, adding nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryFitnessDashboard extends ModuleFactory
{

}
