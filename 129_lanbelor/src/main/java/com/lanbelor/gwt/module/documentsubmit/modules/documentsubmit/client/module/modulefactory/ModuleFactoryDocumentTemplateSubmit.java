/*
 * Empty subtype of ModuleFactory, so implementers only have to fulfil the inherited contract.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentTemplateSubmit extends ModuleFactory {
}
