package com.lanbelor.gwt.module.licensing.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactoryInactive;

/**
 * The inactive licensing ModuleFactory.
 */
public class ModuleFactoryLicensingInactive extends ModuleFactoryInactive implements ModuleFactoryLicensing {

}
