/*
 * Marker interface that gives the favorites module its own ModuleFactory type and adds no methods.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSearchFavorites extends ModuleFactory
{}
