/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A daemon service: a service without a listener that runs its handlers on its own timer. Once
 * started, runTask runs first after attribute "delay" ms (default 0), then every "interval" ms
 * (default 60000): one transaction of the daemon's data (getTransactionInstance) through the
 * daemon's handler children and those of its transaction child that accepts the data, in their
 * order while they answer CONTINUE. Handlers registered with addNotifyHandler are the ones told
 * when the daemon stops.
 */
public abstract class SusiDaemon extends SusiBaseServiceImpl implements com.lanbelor.susi.core.service.SusiService {

	private static final long serialVersionUID = 1L;

	private transient ScheduledExecutorService timer = null;
	private final transient List<SusiDaemonHandler<?>> notifyHandlers = new CopyOnWriteArrayList<SusiDaemonHandler<?>>();

	@Override
	protected void serviceStart(STL stl) throws Throwable {
		super.serviceStart(stl);
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "daemon-" + getKey());
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(this::runTask, getAttrValInt("delay", 0), getAttrValInt("interval", 60000), TimeUnit.MILLISECONDS);
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
		if (timer != null) timer.shutdownNow();
		super.serviceStop(stl);
	}

	/**
	 * Called at the start of each run with the run's log.
	 */
	protected void startRun(STL stl) {
	}

	/**
	 * The data a run starts with.
	 */
	protected SusiTransactionData getTransactionInstance(STL stl) {
		return new SusiTransactionDataImpl();
	}

	/**
	 * One run of the daemon's transaction.
	 */
	public void runTask() {
		STL stl = stlInstance(new STLAction(getKey()));
		try {
			startRun(stl);
			SusiTransactionData data = getTransactionInstance(stl);
			SusiTransactionImpl transaction = null;
			for (COB c : getChilds()) {
				if (c instanceof SusiTransactionImpl && c.getAttrValBool("active", true) && ((SusiTransactionImpl) c).filterData(data, stl)) {
					transaction = (SusiTransactionImpl) c;
					break;
				}
			}
			SusiTransactionInstanceImpl<?> trans = transaction != null ? (SusiTransactionInstanceImpl<?>) transaction.createTransactionInstance(data, this, transaction, stl) : new DaemonTransactionInstance(data, null, stl, this);
			List<COB> handlers = new java.util.ArrayList<COB>(getChilds());
			if (transaction != null) handlers.addAll(transaction.getChilds());
			runHandlers(trans, handlers);
		} catch (Throwable t) {
			stl.error("run of daemon " + buildCfgHierarchyInfo() + " failed: " + t, t);
		}
		stl.commitCatched();
	}

	/**
	 * Runs the handlers among the given children, in their order while they answer CONTINUE; a handler that throws
	 * ends the run (its exception logged and, where it is an SException, kept in the transaction instance).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void runHandlers(SusiTransactionInstanceImpl<?> trans, List<COB> children) {
		for (COB c : children) {
			if (!(c instanceof SusiHandlerImpl)) continue;
			SusiHandlerImpl h = (SusiHandlerImpl) c;
			trans.actHandlerExecuted(h);
			try {
				HandlerTerminationCondition cond = ((SusiHandlerExecutionCallBack) h.getSingletonExecutionClass()).execute(trans);
				if (cond != null && cond != HandlerTerminationCondition.CONTINUE) return;
			} catch (SException e) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + e.getMessage(), e);
				trans.addException(e);
				return;
			} catch (Throwable t) {
				trans.stl().error("handler " + h.buildCfgHierarchyInfo() + " failed: " + t, t);
				return;
			}
		}
	}

	public List<SusiDaemonHandler<?>> getNotifyHandler() {
		return notifyHandlers;
	}

	public void addNotifyHandler(SusiDaemonHandler<?> handler, STL stl) {
		notifyHandlers.add(handler);
		stl.trace("added notify handler " + handler.hashCode() + " to daemon " + getKey());
	}

	public void removeNotifyHandler(SusiDaemonHandler<?> handler, STL stl) {
		notifyHandlers.remove(handler);
		stl.trace("removed notify handler " + handler.hashCode() + " from daemon " + getKey());
	}
}
