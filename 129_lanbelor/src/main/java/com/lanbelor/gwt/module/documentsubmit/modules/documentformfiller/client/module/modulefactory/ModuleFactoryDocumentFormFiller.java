package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Interface for DocumentFormFiller ModuleFactory
 */
public interface ModuleFactoryDocumentFormFiller extends ModuleFactory {

}
