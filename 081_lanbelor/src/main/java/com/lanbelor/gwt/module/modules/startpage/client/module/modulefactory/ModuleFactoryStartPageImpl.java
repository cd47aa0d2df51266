/*
 * Supplies the start page module to the module factory mechanism, returning a new list with a
 * fresh StartPageModule on every call.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.startpage.client.module.StartPageModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryStartPageImpl implements ModuleFactoryStartPage {


	
	@Override
	public Collection<Module<?>> getModules() {
		
		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
		
		modules.add(new StartPageModule());
		
		return modules;
		
	}

	

	
}
