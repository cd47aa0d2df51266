package com.lanbelor.gwt.module.patientdetail.client.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.patientdetail.client.PatientDetailModule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides the patient detail module as a non-main module that is created on startup.
 *
 */
public class ModuleFactoryPatientDetailNoMainModule extends ModuleFactoryPatientDetailImpl {

	@Override
	public Collection<Module<?>> getModules() {
    	ArrayList<Module<?>> modules = new ArrayList<Module<?>>(); 
		Module<?> patientDetailModule = new PatientDetailModule();
		// Each call builds a fresh module, so these flags affect only the instance returned here.
		patientDetailModule.setMainModule(false);
		patientDetailModule.setCreatedOnStartup(true);
		modules.add(patientDetailModule);
		return modules;
	}
}
