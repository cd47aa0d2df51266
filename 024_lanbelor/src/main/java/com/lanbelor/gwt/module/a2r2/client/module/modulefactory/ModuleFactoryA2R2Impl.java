/*
 * Returns a fresh list holding one new A2R2Module on each call. Those modules still share the
 * presenter and view cached in ClientFactoryA2R2Impl.
 */
package com.lanbelor.gwt.module.a2r2.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.a2r2.client.module.A2R2Module;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryA2R2Impl implements ModuleFactoryA2R2 {

	/** METHODS **/

	@Override
	public Collection<Module<?>> getModules () {
		ArrayList<Module<?>> modules = new ArrayList<Module<?>> ();
		modules.add (new A2R2Module ());

		return (modules);
	}

}
