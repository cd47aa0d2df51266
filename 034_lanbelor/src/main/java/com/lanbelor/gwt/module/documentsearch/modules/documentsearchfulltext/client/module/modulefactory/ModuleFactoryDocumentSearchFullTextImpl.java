/*
 * Supplies the full-text document search module to whatever collects modules from ModuleFactory
 * implementations.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.DocumentSearchFullTextModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModuleFactoryDocumentSearchFullTextImpl implements ModuleFactoryDocumentSearchFullText
{

	public Collection<Module<?>> getModules()
	{
		List<Module<?>> modules = new ArrayList<>();
		// Each call builds a new module instance, so callers do not share modules between calls.
		modules.add( new DocumentSearchFullTextModule() );
		return modules;
	}
	
	
}
