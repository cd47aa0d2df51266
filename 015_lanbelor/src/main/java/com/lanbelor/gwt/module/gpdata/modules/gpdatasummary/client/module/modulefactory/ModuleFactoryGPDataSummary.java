/*
 * Marker factory type for the summary module; it adds nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataSummary extends ModuleFactory
{
}
