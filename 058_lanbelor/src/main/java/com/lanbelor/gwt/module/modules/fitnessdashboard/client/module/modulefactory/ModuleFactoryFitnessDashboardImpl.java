/*
 * Supplies the module list for the fitness dashboard. Each call to getModules builds a new
 * ArrayList holding one newly created FitnessDashboardModule, so no two calls share a list or a
 * module instance.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryFitnessDashboardImpl implements ModuleFactoryFitnessDashboard {

	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		modules.add(new FitnessDashboardModule());
		
		return modules;
	}

}
