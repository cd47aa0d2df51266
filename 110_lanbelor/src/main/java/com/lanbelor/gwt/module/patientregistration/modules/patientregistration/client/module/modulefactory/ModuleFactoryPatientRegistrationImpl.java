/*
 * Lists the modules this package contributes: each call returns a new collection holding exactly
 * one freshly constructed patient registration module.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.PatientRegistrationModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryPatientRegistrationImpl implements ModuleFactoryPatientRegistration
{

	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// A capacity of one matches the single module added below.
		Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		
		modules.add(new PatientRegistrationModule());
		
		return modules;
	}

}
