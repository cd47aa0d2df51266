package com.lanbelor.configuration.exception;

/**
 * No configuration is stored for the requested application, organisation or user.
 */
public class ConfigurationAvailabilityException extends Exception {

	private static final long serialVersionUID = -2120474426958950617L;

	public ConfigurationAvailabilityException(String message) {
		super(message);
	}

}
