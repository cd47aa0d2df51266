/*
 * Marker type that names the module factory for the GP data menu parent.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataMenuParent extends ModuleFactory {
}
