package com.lanbelor.translog.log.obj;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @name				STLInitHost
 * @description			a host that initiated the logged transaction (InitHost_local: this machine)
 */
public class STLInitHost
{
	public static final STLInitHost InitHost_local = new STLInitHost(localHostName());

	private final String hostName;

	public STLInitHost(String hostName)
	{
		this.hostName = hostName;
	}

	public String getHostName()
	{
		return this.hostName;
	}

	private static String localHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
