/*
 * Marker type for the factory that supplies the Clinical Items module; it adds no methods.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataClinicalItems extends ModuleFactory {}
