/*
 * Adds no members to ModuleFactory; it only gives the onboarding factory its own type.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryOnboarding extends ModuleFactory {

}
