package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object XcpdInitiatingGateway.
 */
public class XcpdInitiatingGatewayProvider extends ObjectProvider
{
	public XcpdInitiatingGatewayProvider()
	{
		super("XcpdInitiatingGateway");
	}
}
