/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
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
	@SuppressWarnings({"unchecked", "rawtypes"})
	public DaemonTransactionInstance runOnce() {
		DaemonTransactionInstance trans = new DaemonTransactionInstance(stlInstance(new STLAction(getKey())), this);
		for (COB c : getChilds()) {
			if (!(c instanceof SusiHandlerImpl)) continue;
			SusiHandlerImpl h = (SusiHandlerImpl) c;
			trans.actHandlerExecuted(h);
			try {
				HandlerTerminationCondition cond = ((SusiHandlerExecutionCallBack) h.getSingletonExecutionClass()).execute(trans);
				if (cond != null && cond != HandlerTerminationCondition.CONTINUE) break;
			} catch (SException e) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + e.getMessage(), e);
				trans.addException(e);
				break;
			} catch (Throwable t) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + t, t);
				break;
			}
		}
		trans.stl().commitCatched();
		return trans;
	}
}
