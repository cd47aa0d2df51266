package com.lanbelor.translog.log.msg;

/**
 * @name				STLPart
 * @description			one timed step of a transaction log, started by STL.startPart and stopped by STL.stopActPart
 */
public class STLPart
{
	private final String owner;
	private final String name;
	private final STLPart parent;
	private final long started = System.currentTimeMillis();
	private boolean communicationPart = false;

	STLPart(String owner, String name, STLPart parent)
	{
		this.owner = owner;
		this.name = name;
		this.parent = parent;
	}

	/**
	 * @name				getParent
	 * @description			the step that was the actual one when this step started; null for the main step
	 */
	public STLPart getParent()
	{
		return this.parent;
	}

	/**
	 * @name				getIdent
	 * @description			owner and name of the step, e.g. "com.x.MyHandler - doIt"
	 */
	public String getIdent()
	{
		return toString();
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * @name				setIsCommunicationPart
	 * @description			marks the step as time spent talking to another system (database, remote service)
	 */
	public void setIsCommunicationPart()
	{
		this.communicationPart = true;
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
