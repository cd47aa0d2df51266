package com.lanbelor.translog.log.msg;

/**
 * @name				STLPart
 * @description			one timed step of a transaction log, started by STL.startPart and stopped by STL.stopActPart
 */
public class STLPart
{
	private final String owner;
	private final String name;
	private final long started = System.currentTimeMillis();

	STLPart(String owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public String toString()
	{
		return this.owner + " - " + this.name;
	}

	long duration()
	{
		return System.currentTimeMillis() - this.started;
	}
}
