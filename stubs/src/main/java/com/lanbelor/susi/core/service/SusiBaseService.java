/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * A service of a susi configuration, started and stopped by the host.
 */
public interface SusiBaseService extends CodeItem {

	/**
	 * Reads the service's configuration once its code system is loaded.
	 */
	void afterInitCS() throws com.lanbelor.codesystem.exception.CodeSystemException;
}
