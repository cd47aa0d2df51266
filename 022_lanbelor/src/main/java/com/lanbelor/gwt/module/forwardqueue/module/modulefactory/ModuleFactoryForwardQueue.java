package com.lanbelor.gwt.module.forwardqueue.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

/**
 * ModuleFactoryForwardQueue: Declare a module factory dedicated to the forward queue module.
 * 
 */	
public interface ModuleFactoryForwardQueue extends ModuleFactory {

}
