package com.lanbelor.ehr.base.common;

/**
 * A lock one thread waits on until another releases it: lockAndWait blocks until releaseLock is
 * called or the maximum wait time has passed; in the latter case the lock counts as auto released.
 */
public class LockObject
{
	private final String	name;
	private final long		maxWaitMillis;
	private boolean			released		= false;
	private boolean			autoReleased	= false;

	/**
	 * @param name what the lock is for (for logs)
	 * @param maxWaitMillis how long lockAndWait waits at most
	 */
	public LockObject(String name, long maxWaitMillis)
	{
		this.name = name;
		this.maxWaitMillis = maxWaitMillis;
	}

	/**
	 * Waits until the lock is released, at most the maximum wait time.
	 */
	public synchronized void lockAndWait() throws InterruptedException
	{
		long end = System.currentTimeMillis() + maxWaitMillis;
		while (!released)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				autoReleased = true;
				released = true;
				break;
			}
			wait(left);
		}
	}

	/**
	 * Releases the lock: a thread waiting in lockAndWait goes on.
	 */
	public synchronized void releaseLock()
	{
		released = true;
		notifyAll();
	}

	/**
	 * Whether lockAndWait stopped waiting because the maximum wait time passed.
	 */
	public synchronized boolean isAutoReleased()
	{
		return autoReleased;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
