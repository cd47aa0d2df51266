/*
 * Supplies the framework with this package's modules, which here is a single new
 * FitnessDummyModule.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.FitnessDummyModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryFitnessDummyImpl implements ModuleFactoryFitnessDummy {
	@Override
	public Collection<Module<?>> getModules() {
		ArrayList<Module<?>> modules = new ArrayList<>();
		// Each call returns a new list holding a new module instance, not a cached one.
		modules.add(new FitnessDummyModule());
		return modules;
	}
}
