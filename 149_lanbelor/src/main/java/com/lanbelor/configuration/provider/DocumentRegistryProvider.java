package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object DocumentRegistry.
 */
public class DocumentRegistryProvider extends ObjectProvider
{
	public DocumentRegistryProvider()
	{
		super("DocumentRegistry");
	}
}
