/*
 * Hands the vaccination list search module to the module framework through getModules. A new
 * module is constructed on each call, so each result holds its own module object, and each
 * construction registers the remote action step and creates a client factory again.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.DocumentSearchVaccinationListModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchVaccinationListImpl implements ModuleFactoryDocumentSearchVaccinationList	{

	/**
	 * Returns a fresh one-element list on each call, holding a newly constructed
	 * DocumentSearchVaccinationListModule.
	 */
	public Collection<Module<? extends Presenter<?,?>>> getModules()	{

		ArrayList<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?,?>>>(1);

		modules.add(new DocumentSearchVaccinationListModule());

		return modules;

	}

}
