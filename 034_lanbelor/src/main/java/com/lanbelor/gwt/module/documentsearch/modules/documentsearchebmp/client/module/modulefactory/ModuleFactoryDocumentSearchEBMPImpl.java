/*
 * Supplies the EBMP document search module to whatever collects modules through the ModuleFactory
 * contract.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.DocumentSearchEBMPModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchEBMPImpl implements ModuleFactoryDocumentSearchEBMP {

	@Override
	public Collection<Module<?>> getModules() {
		// Each call returns a new list holding one new module instance.
		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
		modules.add(new DocumentSearchEBMPModule());
		return modules;
	}

}
