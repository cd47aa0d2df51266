/*
 * Marks the module factory type for the XDS viewer; it adds nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryXdsViewer extends ModuleFactory
{
	
}
