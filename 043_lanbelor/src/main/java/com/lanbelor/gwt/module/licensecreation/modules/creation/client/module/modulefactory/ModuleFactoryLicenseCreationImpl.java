/*
 * Supplies the application's module list for the license creation expert module. Each call returns
 * a new list holding one newly constructed LicenseCreationModule.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.LicenseCreationModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Module factory for the license creation module
 *
 */
public class ModuleFactoryLicenseCreationImpl implements ModuleFactoryLicenseCreation
{
	// Methods (ModuleFactory)

	@Override
	public Collection<Module<? extends Presenter<?,?>>> getModules()
	{
		// Capacity 1 because exactly one module is added below.
		List<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?,?>>>(1);

		modules.add(new LicenseCreationModule());

		return modules;
	}
	
}
