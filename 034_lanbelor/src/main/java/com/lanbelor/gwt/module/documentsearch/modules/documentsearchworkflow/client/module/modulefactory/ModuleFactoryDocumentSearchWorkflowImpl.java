/*
 * Lists the modules this factory supplies: one new workflow module per call.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.DocumentSearchWorkflowModule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of the {@link ModuleFactoryDocumentSearchWorkflow}.
 * 
 *
 */
public class ModuleFactoryDocumentSearchWorkflowImpl implements ModuleFactoryDocumentSearchWorkflow {

	/**
	 * Each call builds a fresh list and a fresh module, so callers may change the result without
	 * affecting later calls.
	 */
	public Collection<Module<?>> getModules() {
		ArrayList<Module<?>> modules = new ArrayList<Module<?>>();

		// The list always holds exactly one module.
		modules.add(new DocumentSearchWorkflowModule());

		return modules;
	}

}
