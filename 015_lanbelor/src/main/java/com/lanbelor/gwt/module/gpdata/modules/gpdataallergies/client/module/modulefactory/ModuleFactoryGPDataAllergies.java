/*
 * Marker type for the allergies module factory; it adds no members to ModuleFactory.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataAllergies extends ModuleFactory
{
}
