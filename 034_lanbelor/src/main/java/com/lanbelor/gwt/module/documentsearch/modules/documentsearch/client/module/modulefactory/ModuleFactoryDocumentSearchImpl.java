/*
 * Supplies the module list for this package, which holds exactly one newly built
 * DocumentSearchModule.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.DocumentSearchModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory providing the document search module.
 * 
 */
public class ModuleFactoryDocumentSearchImpl implements ModuleFactoryDocumentSearch {

	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		// Capacity 1 matches the single module added below; each call builds a new list and a new
		// module instance.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

		modules.add(new DocumentSearchModule());

		return modules;
	}
}
