package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Defines the factory used to instantiate the DocumentSearch module
 */
public interface ModuleFactoryDocumentSearch extends ModuleFactory {

}
