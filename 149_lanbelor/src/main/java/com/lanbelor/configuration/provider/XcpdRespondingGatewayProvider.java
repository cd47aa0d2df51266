package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object XcpdRespondingGateway.
 */
public class XcpdRespondingGatewayProvider extends ObjectProvider
{
	public XcpdRespondingGatewayProvider()
	{
		super("XcpdRespondingGateway");
	}
}
