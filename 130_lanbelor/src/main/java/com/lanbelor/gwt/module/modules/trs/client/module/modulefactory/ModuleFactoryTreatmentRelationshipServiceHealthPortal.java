/*
 * Supplies the module list for this variant: one new TreatmentRelationshipServiceModule, flagged
 * to be created on startup, in a new single-element list.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A factory for creating instances of {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 * The module is marked to be created on startup.
 */
public class ModuleFactoryTreatmentRelationshipServiceHealthPortal
		implements ModuleFactoryTreatmentRelationshipService
{
	/**
	 * {@inheritDoc}
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		Module<? extends Presenter<?, ?>> moduleTreatmentRelationshipService = new TreatmentRelationshipServiceModule();
		// This flag is the only difference from ModuleFactoryTreatmentRelationshipServiceImpl,
		// which adds the module without setting it.
		moduleTreatmentRelationshipService.setCreatedOnStartup(true);

		// Capacity 1 matches the single module added, and each call builds a fresh module and
		// list.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
        modules.add(moduleTreatmentRelationshipService);

		return modules;
	}
}
