/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSAccess;

/**
 * Access to a susi configuration by its code system name.
 */
public class SUSICfgAccess extends CSAccess<SusiCfgImpl> {

	public SUSICfgAccess(String name) {
		super(name, null);
	}
}
