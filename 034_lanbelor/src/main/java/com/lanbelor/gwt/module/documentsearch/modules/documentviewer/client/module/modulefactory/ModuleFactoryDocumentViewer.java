package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * A factory that returns the modules of the document viewer.
 */
public interface ModuleFactoryDocumentViewer extends ModuleFactory {
	
}
