package com.lanbelor.gwt.module.clientconfiguration.module.cplocate;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;

/**
 * The client-side configuration of the CareProviderLocateModule: the settings of an HPD
 * organization search, whose "location." and "healthcareservice." parameters run as pre-queries.
 */
public class CareProviderLocateModuleConfig extends HpdOrganizationSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_CARE_PROVIDER_LOCATE.getName(), CareProviderLocateModuleConfig.class, "The client-side configuration of the CareProviderLocateModule");
	}
}
