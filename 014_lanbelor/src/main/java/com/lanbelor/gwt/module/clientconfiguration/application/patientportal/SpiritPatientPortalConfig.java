package com.lanbelor.gwt.module.clientconfiguration.application.patientportal;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * The client-side configuration of the SpiritPatientPortal application.
 */
public class SpiritPatientPortalConfig extends SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public SpiritPatientPortalConfig() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(SpiritGwtApplicationConfigNames.SpiritPatientPortalUiCfg.name(), SpiritPatientPortalConfig.class, "The client-side configuration of the SpiritGwtApplication");
	}
}
