package com.lanbelor.codesystem.exception;

/**
 * Thrown when a code system or one of its configuration objects can not be loaded, set up or read.
 */
public class CodeSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodeSystemException(String message) {
		super(message);
	}

	public CodeSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodeSystemException(Throwable cause) {
		super(cause);
	}
}
