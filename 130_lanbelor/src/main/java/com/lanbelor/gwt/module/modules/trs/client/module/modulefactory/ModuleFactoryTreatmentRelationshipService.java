/*
 * Gives this module its own factory type, adding no members beyond those inherited from
 * ModuleFactory.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryTreatmentRelationshipService extends ModuleFactory {

    // Inherits from ModuleFactory

} //ModuleFactoryTreatmentRelationshipService
