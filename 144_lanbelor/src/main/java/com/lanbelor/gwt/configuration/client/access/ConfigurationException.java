package com.lanbelor.gwt.configuration.client.access;

/**
 * Thrown when a requested configuration node, entry or element is not available.
 * 
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = -4542197213880421625L;

	public ConfigurationException(String message)
	{
		super(message);
	}
}
