package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the HpdOrganizationSearchModule.
 */
public class HpdOrganizationSearchModuleConfig extends OrganizationSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_HPD_ORGANIZATION_SEARCH.getName(), HpdOrganizationSearchModuleConfig.class, "The client-side configuration of the HpdOrganizationSearchModule");
	}
}
