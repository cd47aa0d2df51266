/*
 * Supplies the module factory's module list, which here holds exactly one newly built medication
 * list module on each call.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.DocumentSearchMedicationListModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchMedicationListImpl implements ModuleFactoryDocumentSearchMedicationList
{

	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// Capacity 1 matches the single module added below.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

		modules.add(new DocumentSearchMedicationListModule());

		return modules;
	}

}
