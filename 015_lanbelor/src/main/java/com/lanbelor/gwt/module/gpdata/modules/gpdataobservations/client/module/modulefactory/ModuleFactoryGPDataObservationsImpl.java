/*
 * Supplies the framework with the GPData observations module. Each call to getModules builds a new
 * one-element list holding a fresh module instance, so every call returns separate module objects.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.GPDataObservationsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of ModuleFactoryGPDataObservations (factory pattern). This factory creates the relevant module instance.
 * 
 * 
 */
public class ModuleFactoryGPDataObservationsImpl implements ModuleFactoryGPDataObservations {

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.modulefactory.ModuleFactory#getModules()
	 */
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {

		// A capacity of 1 matches the single module added below.
		Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

		modules.add(new GPDataObservationsModule());

		return modules;
	}

}
