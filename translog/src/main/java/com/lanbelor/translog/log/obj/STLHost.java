package com.lanbelor.translog.log.obj;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @name				STLHost
 * @description			the host the transactions are logged on: its name and address, looked up once (the
 * 						loopback address when the local host name does not resolve)
 */
public class STLHost
{
	private static final InetAddress LOCAL_HOST = lookup();

	private static InetAddress lookup()
	{
		try
		{
			return InetAddress.getLocalHost();
		}
		catch (UnknownHostException e)
		{
			return InetAddress.getLoopbackAddress();
		}
	}

	public static String localHostName()
	{
		return LOCAL_HOST.getHostName();
	}

	public static String localHostAddress()
	{
		return LOCAL_HOST.getHostAddress();
	}
}
