/*
 * Adds nothing to ModuleFactory and serves only as a distinct type for the filtered document
 * search module.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchFiltered extends ModuleFactory
{

}
