/*
 * Marker type for this module's factory, adding no members to ModuleFactory.
 */
package com.lanbelor.gwt.module.cplocate.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryCareProviderLocator extends ModuleFactory {

}
