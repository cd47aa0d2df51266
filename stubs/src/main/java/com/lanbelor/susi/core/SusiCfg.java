/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

/**
 * A susi configuration: the code system that holds an application's services.
 */
public interface SusiCfg extends CodeItem {

	/**
	 * Finds the configuration's resources by key.
	 */
	SusiCOBFilter filter();
}
