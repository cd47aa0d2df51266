package com.lanbelor.gwt.module.forwardqueue.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactoryInactive;

/**
 * Module factory for the ForwardQueue module when inactive.
 * 
 *
 */
public class ModuleFactoryForwardQueueInactive extends ModuleFactoryInactive implements ModuleFactoryForwardQueue {
}
