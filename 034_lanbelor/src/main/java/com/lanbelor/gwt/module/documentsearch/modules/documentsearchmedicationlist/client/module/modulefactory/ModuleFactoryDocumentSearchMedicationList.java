package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * @title ModuleFactoryDocumentSearchMedicationList
 * Module factory that produces the modules of Document Search Medication List.
 */
public interface ModuleFactoryDocumentSearchMedicationList extends ModuleFactory
{

}
