/*
 * Declares no members; it only narrows ModuleFactory to this module.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryDsubManagement extends ModuleFactory
{

}
