/*
 * Marker type for the administrative items module factory; it adds no methods.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataAdministrativeItems
extends ModuleFactory
{
    

}
