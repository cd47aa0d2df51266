package com.lanbelor.jwtutils.builders;

/**
 * A JWT is not valid: its signature, a time claim or a claim that must be there.
 */
public class JWTValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JWTValidationException(String message)
	{
		super(message);
	}

	public JWTValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
