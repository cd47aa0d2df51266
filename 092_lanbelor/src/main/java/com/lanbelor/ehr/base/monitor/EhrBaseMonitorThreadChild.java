package com.lanbelor.ehr.base.monitor;

/**
 * The state of one listener of the EhrBaseMonitorThread: whether it runs now and when its last run ended.
 */
public class EhrBaseMonitorThreadChild
{
	private final EhrBaseMonitorThreadListener listener;
	private volatile boolean running = false;
	private volatile long lastSearchTime = 0L;

	public EhrBaseMonitorThreadChild(EhrBaseMonitorThreadListener listener)
	{
		this.listener = listener;
	}

	public EhrBaseMonitorThreadListener getMonitorThreadListner()
	{
		return listener;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	/**
	 * Millis of the end of the last run; 0 before the first, so a new listener runs at once.
	 */
	public long getLastSearchTime()
	{
		return lastSearchTime;
	}

	public void setLastSearchTime(long lastSearchTime)
	{
		this.lastSearchTime = lastSearchTime;
	}
}
