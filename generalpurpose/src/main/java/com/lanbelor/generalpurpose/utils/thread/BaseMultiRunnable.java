package com.lanbelor.generalpurpose.utils.thread;

import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**
 * One unit of work of a MultiRunnableContainer: runs exec on its request in a worker thread and keeps
 * the response, or the error exec threw (then the response stays null).
 */
public abstract class BaseMultiRunnable<RQ, RSP> implements Runnable {

	private final String thName;
	private final RQ rq;
	private final STLGenUtils stl;
	private volatile RSP rsp = null;
	private volatile Throwable error = null;

	public BaseMultiRunnable(RQ rq, STLGenUtils stl) {
		this(null, rq, stl);
	}

	public BaseMultiRunnable(String thName, RQ rq, STLGenUtils stl) {
		this.thName = thName;
		this.rq = rq;
		this.stl = stl;
	}

	/**
	 * The work on the request; its result becomes the response.
	 */
	public abstract RSP exec(RQ rq) throws Throwable;

	@Override
	public void run() {
		String oldName = Thread.currentThread().getName();
		if (thName != null) Thread.currentThread().setName(thName);
		try {
			stl.debug("thread " + thName + " started");
			rsp = exec(rq);
			stl.debug("thread " + thName + " ended");
		} catch (Throwable t) {
			error = t;
			stl.error("thread " + thName + " failed: " + t.getMessage(), t);
		} finally {
			Thread.currentThread().setName(oldName);
		}
	}

	public String getThName() {
		return thName;
	}

	public RQ getRq() {
		return rq;
	}

	public RSP getRsp() {
		return rsp;
	}

	public Throwable getError() {
		return error;
	}
}
