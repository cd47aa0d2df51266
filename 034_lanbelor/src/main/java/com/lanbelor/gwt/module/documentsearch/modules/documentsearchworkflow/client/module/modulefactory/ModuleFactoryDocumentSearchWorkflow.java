/*
 * Marks a module factory type for the workflow module, adding nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchWorkflow extends ModuleFactory
{

}
