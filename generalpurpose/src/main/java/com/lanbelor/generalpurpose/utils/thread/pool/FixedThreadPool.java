package com.lanbelor.generalpurpose.utils.thread.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool: corePoolSize threads kept, up to maxPoolSize, a queue of queueSize waiting
 * tasks; its threads are named "&lt;name&gt;-&lt;n&gt;" and are daemons when asked.
 */
public class FixedThreadPool extends ThreadPoolExecutor {

	public FixedThreadPool(String name, int corePoolSize, int maxPoolSize, int queueSize, boolean daemon) {
		super(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize));
		AtomicInteger count = new AtomicInteger();
		setThreadFactory(r -> {
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(daemon);
			return t;
		});
	}
}
