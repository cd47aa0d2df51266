/*
 * Supplies this feature's module list. Each call returns a new list holding one freshly
 * constructed immunisations module.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.GPDataImmunisationsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provide an instance of a {@link GPDataImmunisationsModule}.
 */
public class ModuleFactoryGPDataImmunisationsImpl implements ModuleFactoryGPDataImmunisations {

	public Collection<Module<? extends Presenter<?,?>>> getModules() {
		// A capacity of 1 matches the single module added.
		Collection<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?,?>>>(1);
		modules.add(new GPDataImmunisationsModule());
		
		return modules;
	}
}
