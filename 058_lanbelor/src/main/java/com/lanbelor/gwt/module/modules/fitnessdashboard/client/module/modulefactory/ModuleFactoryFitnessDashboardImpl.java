package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.FitnessDashboardModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryFitnessDashboardImpl implements ModuleFactoryFitnessDashboard {

	@Override
	public Collection<Module<?>> getModules()
	{
		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
		modules.add(new FitnessDashboardModule());
		
		return modules;
	}

}
