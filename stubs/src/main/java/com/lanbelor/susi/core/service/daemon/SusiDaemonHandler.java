/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * The code of a daemon's handler; registered with the daemon (addNotifyHandler) it is also told
 * when the daemon stops.
 */
public abstract class SusiDaemonHandler<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {

	public abstract void daemonStopped(SusiDaemon daemon, STL stl);
}
