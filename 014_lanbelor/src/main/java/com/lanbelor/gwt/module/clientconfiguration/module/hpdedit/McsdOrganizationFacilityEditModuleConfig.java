/*
 * Registers the MCSD organization facility edit variant with COBClassModel under its own module
 * name, reusing OrganizationEditModuleConfig's settings.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the McsdOrganizationFacilityEditModule.
 */
public class McsdOrganizationFacilityEditModuleConfig extends OrganizationEditModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Hides the base init, so a call runs this subclass's own static block.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_MCSD_ORGANIZATION_FACILITY_EDIT.getName(), McsdOrganizationFacilityEditModuleConfig.class, "The client-side configuration of the McsdOrganizationFacilityEditModule");
	}
}
