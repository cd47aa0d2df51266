/*
 * Supplies the document viewer's modules. Each call to getModules builds a new list holding
 * exactly one fresh DocumentViewerModule, so callers never share the returned collection or the
 * module instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentViewerImpl implements ModuleFactoryDocumentViewer {

	public ModuleFactoryDocumentViewerImpl() {
	}


	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		// The initial capacity of 1 matches the single module added below.
		final ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

		modules.add(new DocumentViewerModule());

		return modules;
	}

}
