/*
 * Supplies a one-entry module list with a fresh PatientDetailModule flagged to be created on
 * startup; its main-module status is left at the module's default.
 */
package com.lanbelor.gwt.module.patientdetail.client.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryPatientDetailHealthPortal extends ModuleFactoryPatientDetailImpl {

	@Override
	public Collection<Module<?>> getModules() {
    	ArrayList<Module<?>> modules = new ArrayList<Module<?>>(); 
		Module<?> patientDetailModule = new PatientDetailModule();
		patientDetailModule.setCreatedOnStartup(true);
		modules.add(patientDetailModule);
		return modules;
	}
}
