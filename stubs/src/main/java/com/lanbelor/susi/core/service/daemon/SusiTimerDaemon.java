/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

/**
 * A daemon (element "Daemon") that runs its handler children, in their order while they answer
 * CONTINUE, in one DaemonTransactionInstance per run: first after attribute "delay" ms (default 0),
 * then every "interval" ms (default 60000).
 */
public class SusiTimerDaemon extends SusiDaemon {

	private static final long serialVersionUID = 1L;

	/**
	 * Each run of the daemon's timer (SusiDaemon) is a runOnce.
	 */
	@Override
	public void runTask() {
		runOnce();
	}

	/**
	 * One run of the handlers.
	 */
	public DaemonTransactionInstance runOnce() {
		DaemonTransactionInstance trans = new DaemonTransactionInstance(stlInstance(new STLAction(getKey())), this);
		runHandlers(trans, getChilds());
		trans.stl().commitCatched();
		return trans;
	}
}
