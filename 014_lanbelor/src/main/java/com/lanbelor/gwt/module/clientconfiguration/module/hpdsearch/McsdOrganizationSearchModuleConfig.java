/*
 * Registers the organization search variant with COBClassModel under its ModuleResource module
 * name, adding no getters to OrganizationSearchModuleConfig.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the McsdOrganizationSearchModule.
 */
public class McsdOrganizationSearchModuleConfig extends OrganizationSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		// Runs once when the class loads, which the empty init() can trigger.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_MCSD_ORGANIZATION_SEARCH.getName(), McsdOrganizationSearchModuleConfig.class, "The client-side configuration of the McsdOrganizationSearchModule");
	}
}
