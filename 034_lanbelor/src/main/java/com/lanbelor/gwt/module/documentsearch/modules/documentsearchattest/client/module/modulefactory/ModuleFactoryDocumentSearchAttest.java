package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Module Factory Interface
 */
public interface ModuleFactoryDocumentSearchAttest extends ModuleFactory
{
}
