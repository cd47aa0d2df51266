/*
 * Supplies the XDS viewer module to the module framework: each getModules call returns a new list
 * holding one new XdsViewerModule, so callers never share the list or the module.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.XdsViewerModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryXdsViewerImpl implements ModuleFactoryXdsViewer
{
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// Capacity 1 matches the single module added below.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		
		// XdsViewerModule
		modules.add(new XdsViewerModule());
		
		return modules;
	}
}
