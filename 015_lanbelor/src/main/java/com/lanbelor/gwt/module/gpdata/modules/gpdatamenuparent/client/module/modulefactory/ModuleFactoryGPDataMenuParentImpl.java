/*
 * Builds the GP data module tree: one menu parent module that holds eleven sub-modules, each a
 * fresh instance handed to the parent for registration. Every getModules call creates a new parent
 * and new sub-modules, so separate calls return independent trees that share no module objects.
 * The returned list always holds exactly one element, the parent, and never the sub-modules
 * directly. Callers that walk the list therefore reach the sub-modules only through the parent.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.GPDataAdministrativeItemsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.GPDataAllergiesModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.GPDataClinicalItemsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.GPDataEncountersModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.GPDataImmunisationsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.GPDataMedicationsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.GPDataMenuParentModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.GPDataObservationsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.GPDataProblemsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.GPDataReferralsModule;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.GPDataSummaryModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataMenuParentImpl implements ModuleFactoryGPDataMenuParent {

	/**
	 * Retrieve a new GPData menu parent module with its sub-modules registered.
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		// A capacity of one matches the single parent added below.
		final ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

		final Module<? extends Presenter<?, ?>> gpDataMenuParentModule = new GPDataMenuParentModule();

		// The eleven calls run in a fixed order, from the general GP data module through to the
		// summary module, and each one passes a newly constructed module.
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataAdministrativeItemsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataAllergiesModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataClinicalItemsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataEncountersModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataImmunisationsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataMedicationsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataObservationsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataProblemsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataReferralsModule());
		gpDataMenuParentModule.addSubModuleToRegister(new GPDataSummaryModule());

		// The parent is added only after all sub-modules are attached, so the list never holds a
		// partly filled parent.
		modules.add(gpDataMenuParentModule);

		return modules;
	}
}
