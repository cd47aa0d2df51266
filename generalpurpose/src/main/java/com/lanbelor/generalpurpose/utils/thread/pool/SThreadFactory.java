/*
 * Names each new thread from one prefix and a shared counter, so every thread from this factory
 * gets its own number.
 */
package com.lanbelor.generalpurpose.utils.thread.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the threads of a named pool: "name-1", "name-2", ...
 */
public class SThreadFactory implements ThreadFactory {

	private final String name;
	/**
	 * Atomic, so concurrent newThread calls never get the same number.
	 */
	private final AtomicInteger count = new AtomicInteger();

	public SThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		// incrementAndGet makes the first thread "name-1"; the new thread takes its daemon status
		// from the thread that calls this.
		return new Thread(r, name + "-" + count.incrementAndGet());
	}
}
