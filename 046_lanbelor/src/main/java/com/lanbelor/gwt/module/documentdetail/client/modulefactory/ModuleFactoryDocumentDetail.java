package com.lanbelor.gwt.module.documentdetail.client.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Factory to deliver the configured modules for the documentdetail webapp
 */
public interface ModuleFactoryDocumentDetail extends ModuleFactory {
}
