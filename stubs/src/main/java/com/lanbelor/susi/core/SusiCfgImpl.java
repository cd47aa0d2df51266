/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

/**
 * The root of a susi configuration (element "SusiCfg"); an application's subclass registers its
 * classes in a static block.
 */
public class SusiCfgImpl extends SpiritCodeSystem implements SusiCfg {

	private static final long serialVersionUID = 1L;

	public SusiCfgImpl() {
	}

	@Override
	public SusiCOBFilter filter() {
		return new SusiCOBFilter(this);
	}

	/**
	 * The configuration directory (attribute "mainCfgDir", relative to the working directory).
	 */
	public String mainCfgDir() {
		return getAttrVal("mainCfgDir", ".");
	}

	/**
	 * The working directory for files the services write (attribute "mainWrkDir", else the
	 * configuration directory).
	 */
	public String mainWrkDir() {
		return getAttrVal("mainWrkDir", mainCfgDir());
	}

	/**
	 * Whether this is a production site (attribute "production").
	 */
	public boolean isProduction() {
		return getAttrValBool("production", false);
	}
}
