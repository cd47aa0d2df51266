package com.lanbelor.gwt.module.modules.smartonboarding.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Marker type for this module set that adds nothing to ModuleFactory.
 */
public interface ModuleFactorySmartOnboarding extends ModuleFactory
{
    // everything can be defined inside ModuleFactory
}
