/*
 * Marker interface giving the EBMP module its own module factory type.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchEBMP extends ModuleFactory {

}
