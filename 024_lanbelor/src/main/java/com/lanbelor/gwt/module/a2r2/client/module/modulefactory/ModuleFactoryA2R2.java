/*
 * Marks the module factory type that supplies the a2r2 module.
 */
package com.lanbelor.gwt.module.a2r2.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryA2R2 extends ModuleFactory {
}
