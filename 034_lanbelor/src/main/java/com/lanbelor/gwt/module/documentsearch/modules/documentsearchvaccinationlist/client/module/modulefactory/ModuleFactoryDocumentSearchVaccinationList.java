/*
 * Marker type for the vaccination list module factory; it adds nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchVaccinationList extends ModuleFactory	{

}
