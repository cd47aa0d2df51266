/*
 * Marker type for the referrals module factory; adds nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryGPDataReferrals extends ModuleFactory
{

}
