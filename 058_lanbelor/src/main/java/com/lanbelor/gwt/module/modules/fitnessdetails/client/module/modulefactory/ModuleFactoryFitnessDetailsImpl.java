/*
 * Supplies the fitness details module to the module system as a one-element collection.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryFitnessDetailsImpl implements ModuleFactoryFitnessDetails
{
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// Each call builds a new list and a new FitnessDetailsModule, so repeated calls return
		// distinct module objects.
		Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		modules.add(new FitnessDetailsModule());
		return modules;
	}
}
