package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * ModuleFactoryGPData is the interface of ModuleFactoryGPDataImpl
 * 
 * @extends {@link ModuleFactory}
 */

public interface ModuleFactoryGPData extends ModuleFactory {

}
