/*
 * Supplies the modules this factory contributes. Each call builds a new list holding one newly
 * constructed GPData module.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ModuleFactoryGPDataImpl is the implementation of interface ModuleFactoryGPData.
 */
public class ModuleFactoryGPDataImpl implements ModuleFactoryGPData {

	public Collection<Module<? extends Presenter<?,?>>> getModules() {
		// Capacity 1 matches the single module added below; repeated calls never share the list or
		// the module instance.
		Collection<Module<? extends Presenter<?, ?>>> forms = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		forms.add(new GPDataModule());
		return forms;
	}
}
