package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PIXV3Manager.
 */
public class PixV3ManagerProvider extends ObjectProvider
{
	public PixV3ManagerProvider()
	{
		super("PIXV3Manager");
	}
}
