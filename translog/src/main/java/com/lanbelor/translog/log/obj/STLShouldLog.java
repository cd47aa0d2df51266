package com.lanbelor.translog.log.obj;

/**
 * @name				STLShouldLog
 * @description			tells which levels a transaction log writes: every level up to the one it was made with
 */
public class STLShouldLog
{
	private final STLLevel level;

	public STLShouldLog(STLLevel level)
	{
		this.level = level;
	}

	public boolean level(STLLevel l)
	{
		return l.value() <= this.level.value();
	}

	public boolean info()
	{
		return level(STLLevel.INFO);
	}

	public boolean debug()
	{
		return level(STLLevel.DEBUG);
	}

	public boolean trace()
	{
		return level(STLLevel.TRACE);
	}

	/**
	 * @return whether contents (messages, documents) are logged at debug level
	 */
	public boolean debugContent()
	{
		return level(STLLevel.DEBUG);
	}

	/**
	 * @return whether contents (messages, documents, certificates) are logged at trace level
	 */
	public boolean traceContent()
	{
		return level(STLLevel.TRACE);
	}
}
