package com.lanbelor.codesystem.model;

/**
 * A configuration value that is a single string (element "StringValue", its "value" attribute).
 */
public class StringValue extends CI {

	private static final long serialVersionUID = 1L;

	public StringValue() {
	}
}
