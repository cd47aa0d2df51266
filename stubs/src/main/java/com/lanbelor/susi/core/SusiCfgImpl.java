/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

/**
 * The root of a susi configuration (element "SusiCfg"); an application's subclass registers its
 * classes in a static block.
 */
public class SusiCfgImpl extends SpiritCodeSystem implements SusiCfg {

	private static final long serialVersionUID = 1L;

	public SusiCfgImpl() {
	}
}
