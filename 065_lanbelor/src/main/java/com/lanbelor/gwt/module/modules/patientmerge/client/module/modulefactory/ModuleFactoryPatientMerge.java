/*
 * Marker interface for the factory that supplies the patient merge module.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryPatientMerge extends ModuleFactory {

}
