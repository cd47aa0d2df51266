/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;

/**
 * A daemon service: a service without a listener that runs its handlers on its own timer.
 */
public abstract class SusiDaemon extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;
}
