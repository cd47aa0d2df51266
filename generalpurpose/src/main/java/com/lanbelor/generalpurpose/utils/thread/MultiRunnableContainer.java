package com.lanbelor.generalpurpose.utils.thread;

import com.lanbelor.generalpurpose.stl.STLGenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the added runnables in parallel, at most maxParallel at a time, each started when it is added;
 * waitForAll blocks until all have ended. Iterating gives the runnables in the order they were added.
 */
public class MultiRunnableContainer<RQ, RSP> implements Iterable<BaseMultiRunnable<RQ, RSP>> {

	private final List<BaseMultiRunnable<RQ, RSP>> runnables = new ArrayList<BaseMultiRunnable<RQ, RSP>>();
	private final List<Future<?>> futures = new ArrayList<Future<?>>();
	private final ExecutorService executor;
	private final STLGenUtils stl;

	public MultiRunnableContainer(int maxParallel, STLGenUtils stl) {
		this("MultiRunnable", maxParallel, stl);
	}

	public MultiRunnableContainer(String name, int maxParallel, STLGenUtils stl) {
		this.stl = stl;
		AtomicInteger count = new AtomicInteger();
		this.executor = Executors.newFixedThreadPool(Math.max(1, maxParallel), r -> {
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}

	public synchronized void add(BaseMultiRunnable<RQ, RSP> runnable) {
		runnables.add(runnable);
		futures.add(executor.submit(runnable));
	}

	/**
	 * Waits until every added runnable has ended; the container takes no more runnables afterwards.
	 */
	public void waitForAll() throws Exception {
		List<Future<?>> toWait;
		synchronized (this) {
			toWait = new ArrayList<Future<?>>(futures);
		}
		try {
			for (Future<?> f : toWait) f.get();
		} finally {
			executor.shutdown();
		}
		stl.debug(toWait.size() + " threads ended");
	}

	@Override
	public Iterator<BaseMultiRunnable<RQ, RSP>> iterator() {
		return runnables.iterator();
	}
}
