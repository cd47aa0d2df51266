/*
 * Builds the module tree for the document search menu: one parent module with five document search
 * sub-modules registered under it, returned as a one-element collection. Each call creates new
 * module instances, so two calls yield two separate trees.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.DocumentSearchModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.DocumentSearchFilteredModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.DocumentSearchMedicationListModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.DocumentSearchMenuParentModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.DocumentSearchVaccinationModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.DocumentSearchVaccinationListModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchMenuParentImpl implements
		ModuleFactoryDocumentSearchMenuParent {

	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		// Capacity 1 matches the single top-level module added below; the sub-modules go to the
		// parent, not into this list.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(
				1);

		Module<? extends Presenter<?, ?>> documentSearchMenuParentModule = new DocumentSearchMenuParentModule();
		// The five sub-modules reach the parent in this order: plain, filtered, medication list,
		// vaccination, vaccination list; reordering these calls changes the order the parent
		// receives them in.
		documentSearchMenuParentModule
				.addSubModuleToRegister(new DocumentSearchModule());
		documentSearchMenuParentModule
				.addSubModuleToRegister(new DocumentSearchFilteredModule());
		documentSearchMenuParentModule
				.addSubModuleToRegister(new DocumentSearchMedicationListModule());
		documentSearchMenuParentModule
				.addSubModuleToRegister(new DocumentSearchVaccinationModule());
		documentSearchMenuParentModule
				.addSubModuleToRegister(new DocumentSearchVaccinationListModule());
		modules.add(documentSearchMenuParentModule);

		return modules;
	}

}
