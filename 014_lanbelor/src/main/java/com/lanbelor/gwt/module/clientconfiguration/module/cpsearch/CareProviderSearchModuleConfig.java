/*
 * Registers this class in the COBClassModel under the care provider search module resource name;
 * all its settings come from HpdOrganizationSearchModuleConfig.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.cpsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;

/**
 * The client-side configuration of the CareProviderSearchModule: the settings of an HPD
 * organization search.
 */
public class CareProviderSearchModuleConfig extends HpdOrganizationSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty; a call only forces the static registration to run.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_CARE_PROVIDER_SEARCH.getName(), CareProviderSearchModuleConfig.class, "The client-side configuration of the CareProviderSearchModule");
	}
}
