/*
 * Adds no members; it only names the generic module factory for patient search.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryPatientSearch extends ModuleFactory {

}
