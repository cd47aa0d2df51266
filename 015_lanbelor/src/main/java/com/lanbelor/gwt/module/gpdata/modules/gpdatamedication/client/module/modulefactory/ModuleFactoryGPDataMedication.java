package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * 
 * The interface of an {@link ModuleFactory} which creates a {@link GPDataMedicationsModule} 
 * 
 */

public interface ModuleFactoryGPDataMedication extends ModuleFactory {

}
