package com.lanbelor.wstrust;

/**
 * A WS-Trust message could not be built or read.
 */
public class GeneralWSTrustException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GeneralWSTrustException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
