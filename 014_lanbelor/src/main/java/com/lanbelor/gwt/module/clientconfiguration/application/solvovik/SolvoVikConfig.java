/*
 * Registers this class in the COBClassModel under the SolvoVik configuration name, adding no
 * settings to its base.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.solvovik;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * The client-side configuration of the SolvoVik application.
 */
public class SolvoVikConfig extends SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public SolvoVikConfig() {
	}

	/**
	 * Left empty; calling it only causes the static registration to run.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(SpiritGwtApplicationConfigNames.SolvoVikUiCfg.name(), SolvoVikConfig.class, "The client-side configuration of the SpiritGwtApplication");
	}
}
