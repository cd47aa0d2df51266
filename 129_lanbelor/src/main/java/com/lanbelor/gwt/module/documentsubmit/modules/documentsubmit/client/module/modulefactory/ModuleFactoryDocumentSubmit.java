/*
 * Marker interface that adds no members beyond those inherited from ModuleFactory.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSubmit extends ModuleFactory {
}
