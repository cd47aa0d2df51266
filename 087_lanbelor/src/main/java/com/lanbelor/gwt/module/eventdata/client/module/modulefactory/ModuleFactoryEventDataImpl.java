/*
 * Supplies the modules of this package: getModules builds a new one-element list holding a new
 * EventDataModule on each call.
 */
package com.lanbelor.gwt.module.eventdata.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.eventdata.client.module.EventDataModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The implementing factory to collect all modules.
 *
 */
public class ModuleFactoryEventDataImpl implements ModuleFactoryEventData {
	
    @Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {

    	// Capacity 1 matches the single module added below, and every caller receives its own
    	// modifiable list.
    	Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

    	modules.add(new EventDataModule());

        return modules;
	}
		
}
