/*
 * Marker type for the vaccination search module factory; it adds nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchVaccination extends ModuleFactory	{

}
