/*
 * Marker type for the factory that supplies the care provider search modules.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryCareProviderSearch extends ModuleFactory {

}
