/*
 * Supplies a new one-entry list holding a fresh PatientDetailModule with default flags; the shown
 * subclasses override getModules to set startup or main-module flags.
 */
package com.lanbelor.gwt.module.patientdetail.client.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryPatientDetailImpl implements ModuleFactoryPatientDetail {

	@Override
	public Collection<Module<?>> getModules() {
    	ArrayList<Module<?>> modules = new ArrayList<Module<?>>(); 
		modules.add(new PatientDetailModule());
		return modules;
	}	
}
