/*
 * Adds no members to ModuleFactory and only gives the menu parent module its own factory type.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDocumentSubmitMenuParent extends ModuleFactory {
}
