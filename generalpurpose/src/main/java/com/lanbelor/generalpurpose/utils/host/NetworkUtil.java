package com.lanbelor.generalpurpose.utils.host;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about this machine on the network.
 */
public class NetworkUtil
{
	/**
	 * The name of this machine; "localhost" when it cannot be found.
	 */
	public static String getLocalHostName()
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
