package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

/**
 * @name				STLSysOut
 * @description			a transaction log that writes to System.out (for mains, tests and code run outside a transaction)
 */
public class STLSysOut extends STL
{
	public STLSysOut()
	{
		super();
	}

	public STLSysOut(STLShouldLog shouldLog)
	{
		super(shouldLog);
	}

	protected void out(STLLevel level, String text, Throwable t)
	{
		System.out.println(level.name() + " " + text);
		if (t != null)
			t.printStackTrace(System.out);
	}
}
