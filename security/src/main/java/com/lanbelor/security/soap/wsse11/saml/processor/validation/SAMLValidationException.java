package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * A SAML object is not valid: its signature, validity period or audience.
 */
public class SAMLValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SAMLValidationException(String message)
	{
		super(message);
	}

	public SAMLValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
