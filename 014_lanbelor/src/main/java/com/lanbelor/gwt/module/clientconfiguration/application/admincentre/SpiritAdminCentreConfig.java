/*
 * Ties the SpiritAdminCentre configuration element name to this class in the COBClassModel; the
 * class adds no settings beyond its base.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.admincentre;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * The client-side configuration of the SpiritAdminCentre application.
 */
public class SpiritAdminCentreConfig extends SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public SpiritAdminCentreConfig() {
	}

	/**
	 * Empty on purpose; calling it loads the class so the static block registers it.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(SpiritGwtApplicationConfigNames.SpiritAdminCentreUiCfg.name(), SpiritAdminCentreConfig.class, "The client-side configuration of the SpiritGwtApplication");
	}
}
