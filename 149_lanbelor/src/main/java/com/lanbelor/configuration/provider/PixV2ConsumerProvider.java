package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PIXV2Consumer.
 */
public class PixV2ConsumerProvider extends ObjectProvider
{
	public PixV2ConsumerProvider()
	{
		super("PIXV2Consumer");
	}
}
