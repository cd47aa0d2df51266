package com.lanbelor.gwt.module.clientconfiguration.module.cplocate;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the CareProviderLocateModule.
 */
public class CareProviderLocateModuleConfig extends SpiritGwtApplicationModuleConfig {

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
