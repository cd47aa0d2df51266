/*
 * Gives the fitness details module factory its own type, adding no members to ModuleFactory.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryFitnessDetails extends ModuleFactory
{


}
