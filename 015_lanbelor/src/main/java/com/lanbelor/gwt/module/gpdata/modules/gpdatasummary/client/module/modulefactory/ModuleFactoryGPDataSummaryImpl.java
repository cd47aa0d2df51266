/*
 * Supplies the module list for this summary: getModules builds a fresh list on every call, holding
 * one new GPDataSummaryModule.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.GPDataSummaryModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataSummaryImpl implements ModuleFactoryGPDataSummary
{
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// Capacity 1 matches the single module added below.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		modules.add(new GPDataSummaryModule());
		return modules;
	}
}
