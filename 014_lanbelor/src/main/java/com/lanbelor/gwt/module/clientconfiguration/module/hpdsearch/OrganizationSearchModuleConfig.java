package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The common client-side configuration of the OrganizationSearch modules; each variant registers
 * itself under its own module name.
 */
public class OrganizationSearchModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block.
	 */
	public static void init() {
	}
}
