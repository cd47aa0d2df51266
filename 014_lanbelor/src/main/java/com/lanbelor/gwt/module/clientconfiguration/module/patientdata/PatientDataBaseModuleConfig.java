package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The common client-side configuration of the modules showing patient data; loading it registers
 * the PatientData classes.
 */
public class PatientDataBaseModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block.
	 */
	public static void init() {
	}

	static {
		PatientData.init();
	}
}
