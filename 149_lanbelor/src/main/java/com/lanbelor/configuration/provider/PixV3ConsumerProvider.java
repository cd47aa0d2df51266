package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PIXV3Consumer.
 */
public class PixV3ConsumerProvider extends ObjectProvider
{
	public PixV3ConsumerProvider()
	{
		super("PIXV3Consumer");
	}
}
