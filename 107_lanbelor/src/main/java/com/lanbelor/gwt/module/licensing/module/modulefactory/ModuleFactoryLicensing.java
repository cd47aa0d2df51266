package com.lanbelor.gwt.module.licensing.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * The {@link ModuleFactory} of the licensing modules.
 */
public interface ModuleFactoryLicensing extends ModuleFactory {
}
