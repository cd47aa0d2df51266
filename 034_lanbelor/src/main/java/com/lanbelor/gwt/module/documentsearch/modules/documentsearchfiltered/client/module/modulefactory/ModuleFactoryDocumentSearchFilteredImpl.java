/*
 * Supplies the module list for the filtered document search feature, which holds exactly one new
 * DocumentSearchFilteredModule.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.DocumentSearchFilteredModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchFilteredImpl implements ModuleFactoryDocumentSearchFiltered {
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		// Capacity 1 matches the single module added; each call returns a fresh list with a fresh
		// module instance.
		Collection<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		modules.add(new DocumentSearchFilteredModule());
		return modules;
	}
}
