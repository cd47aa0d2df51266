/*
 * Declares a subtype of ModuleFactory that adds no members of its own.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryConsentManagement extends
  ModuleFactory {
}
