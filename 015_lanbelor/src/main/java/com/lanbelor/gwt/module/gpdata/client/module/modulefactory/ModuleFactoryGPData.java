/*
 * Marker interface that gives GPData its own module factory type.
 */
package com.lanbelor.gwt.module.gpdata.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPData extends ModuleFactory
{
}
