package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object HttpServerNetwork.
 */
public class HttpServerNetworkProvider extends ObjectProvider
{
	public HttpServerNetworkProvider()
	{
		super("HttpServerNetwork");
	}
}
