package com.lanbelor.codesystem.exception;

/**
 * Thrown when an item looked up in a code system (a domain, a mapped code) is not there.
 */
public class CodeSystemItemNotFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemItemNotFoundException(String message) {
		super(message);
	}
}
