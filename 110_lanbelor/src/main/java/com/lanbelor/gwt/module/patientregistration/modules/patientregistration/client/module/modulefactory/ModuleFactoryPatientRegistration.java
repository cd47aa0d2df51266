package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * The interface template that has to be implemented to enable the framework to identify your module and implementations.
 */
public interface ModuleFactoryPatientRegistration extends ModuleFactory {
}
