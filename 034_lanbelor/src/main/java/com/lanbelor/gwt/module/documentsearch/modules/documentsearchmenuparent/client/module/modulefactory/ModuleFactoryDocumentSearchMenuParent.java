/*
 * Adds no members to ModuleFactory and only gives the menu parent its own factory type.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchMenuParent extends ModuleFactory {
}
