package com.lanbelor.gwt.module.login.modules.login.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * Module factory of the login module.
 */
public interface ModuleFactoryLogin extends ModuleFactory
{

}
