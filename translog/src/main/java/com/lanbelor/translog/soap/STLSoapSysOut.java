package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

/**
 * @name				STLSoapSysOut
 * @description			an STLSoap that writes to System.out (for mains, tests and calls made outside a transaction)
 */
public class STLSoapSysOut extends STLSoap
{
	public STLSoapSysOut()
	{
		super();
	}

	public STLSoapSysOut(STLShouldLog shouldLog)
	{
		super(shouldLog);
	}

	@Override
	protected STL newLog(STLShouldLog shouldLog)
	{
		return new STLSoapSysOut(shouldLog);
	}

	@Override
	protected void out(STLLevel level, String text, Throwable t)
	{
		System.out.println(level.name() + " " + text);
		if (t != null)
			t.printStackTrace(System.out);
	}
}
