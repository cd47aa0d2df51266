/*
 * Supplies the module list for this package: each getModules call returns a new list holding one
 * new CareProviderLocatorModule.
 */
package com.lanbelor.gwt.module.cplocate.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.cplocate.client.module.CareProviderLocatorModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryCareProviderLocatorImpl implements ModuleFactoryCareProviderLocator {

	@Override
	public Collection<Module<?>> getModules() {
		Collection<Module<?>> list = new ArrayList<Module<?>>();
		list.add(new CareProviderLocatorModule());
		return list;
	}

}
