package com.lanbelor.codesystem.exception;

/**
 * Thrown when a mandatory attribute of a configuration object is missing.
 */
public class CodeSystemAttributeNotFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemAttributeNotFoundException(String message) {
		super(message);
	}
}
