package com.lanbelor.configuration.exception;

/**
 * A configuration or one of its values can not be read, written or is invalid.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 4457193283591385527L;

	public ConfigurationException(String message) {
		super(message);
	}

}
