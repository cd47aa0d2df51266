package com.lanbelor.gwt.module.patientdetail.client.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Returns all modules that are part of the Application.
 */
public interface ModuleFactoryPatientDetail extends ModuleFactory {

}
