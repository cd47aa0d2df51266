package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Provide an instance of a {@link GPDataImmunisationsModule}.
 */
public interface ModuleFactoryGPDataImmunisations extends ModuleFactory {
		
}
