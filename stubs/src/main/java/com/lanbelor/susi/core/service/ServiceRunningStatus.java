/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

/**
 * The state of a service, kept in its "state" attribute.
 */
public enum ServiceRunningStatus {
	STARTED
}
