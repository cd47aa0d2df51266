package com.lanbelor.saml.assertion.builders;

/**
 * A SAML object could not be built or read.
 */
public class GeneralSAMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralSAMLException(String message) {
		super(message);
	}
}
