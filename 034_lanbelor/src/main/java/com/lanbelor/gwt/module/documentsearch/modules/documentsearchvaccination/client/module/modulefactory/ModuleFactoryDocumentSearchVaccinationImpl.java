/*
 * Supplies the vaccination search module through ModuleFactory: each getModules call returns a new
 * list holding one newly built DocumentSearchVaccinationModule, so callers never share the list or
 * the module instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.DocumentSearchVaccinationModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchVaccinationImpl implements ModuleFactoryDocumentSearchVaccination	{

	public Collection<Module<? extends Presenter<?,?>>> getModules()	{

		ArrayList<Module<? extends Presenter<?,?>>> modules = new ArrayList<Module<? extends Presenter<?,?>>>(1);

		modules.add(new DocumentSearchVaccinationModule());

		return modules;

	}

}
