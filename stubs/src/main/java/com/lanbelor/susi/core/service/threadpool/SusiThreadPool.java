/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.threadpool;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of threads (element "ThreadPool"): attribute "poolSize" threads (default 10).
 */
public class SusiThreadPool extends CP {

	private static final long serialVersionUID = 1L;

	private transient ThreadPoolExecutor pool = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		int size = getAttrValInt("poolSize", 10);
		pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "pool-" + getKey());
			t.setDaemon(true);
			return t;
		});
	}

	public ExecutorService getPool() {
		return pool;
	}
}
