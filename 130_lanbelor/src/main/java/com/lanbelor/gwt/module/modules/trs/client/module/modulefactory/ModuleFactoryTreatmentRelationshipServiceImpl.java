/*
 * Supplies the module list: one newly constructed TreatmentRelationshipServiceModule whose startup
 * flag is left unset, unlike the health-portal factory.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A factory for creating instances of {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 */
public class ModuleFactoryTreatmentRelationshipServiceImpl
		implements ModuleFactoryTreatmentRelationshipService
{
	/**
	 * {@inheritDoc}
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		// A new module is built on every call, so repeated calls return distinct modules in
		// distinct lists.
		modules.add(new TreatmentRelationshipServiceModule());

		return modules;
	}
}
