package com.lanbelor.gwt.module.modules.userprofile.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * ModuleFactory declaring all Modules for UserProfile.
 */
public interface ModuleFactoryUserProfile extends ModuleFactory
{
   // Only for marking.
}
