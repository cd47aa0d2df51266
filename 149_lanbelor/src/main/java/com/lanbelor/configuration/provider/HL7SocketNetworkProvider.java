package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object HL7SocketNetwork.
 */
public class HL7SocketNetworkProvider extends ObjectProvider
{
	public HL7SocketNetworkProvider()
	{
		super("HL7SocketNetwork");
	}
}
