/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

/**
 * A plain service of the host without a listener of its own: transactions built in code run
 * for it.
 */
public class SusiCoreService extends SusiServiceImpl {

	private static final long serialVersionUID = 1L;
}
