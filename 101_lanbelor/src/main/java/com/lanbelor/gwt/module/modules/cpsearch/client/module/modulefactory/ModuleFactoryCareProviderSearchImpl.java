/*
 * Supplies the care provider search module as a ModuleFactory. Each getModules() call returns a
 * new one-element list holding a fresh CareProviderSearchModule.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.CareProviderSearchModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryCareProviderSearchImpl implements ModuleFactoryCareProviderSearch {

	@Override
	public Collection<Module<?>> getModules() {

		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
		modules.add(new CareProviderSearchModule());
		return modules;
	}

}
