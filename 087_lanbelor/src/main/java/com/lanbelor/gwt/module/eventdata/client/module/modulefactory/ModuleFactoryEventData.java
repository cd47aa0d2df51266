package com.lanbelor.gwt.module.eventdata.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * The ModuleFactory extension point collects further runtime modules.
 *
 */
public interface ModuleFactoryEventData extends ModuleFactory {

}
