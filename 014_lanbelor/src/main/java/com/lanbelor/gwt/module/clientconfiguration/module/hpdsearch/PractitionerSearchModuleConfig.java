package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The common client-side configuration of the PractitionerSearch modules; each variant registers
 * itself under its own module name.
 */
public class PractitionerSearchModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block.
	 */
	public static void init() {
	}
}
