/*
 * Module factory type for the full-text document search module.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchFullText extends ModuleFactory
{

}
