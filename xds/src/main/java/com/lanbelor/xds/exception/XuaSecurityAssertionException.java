package com.lanbelor.xds.exception;

/**
 * Thrown when the security assertion (XUA) a request needs is missing or not accepted.
 */
public class XuaSecurityAssertionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XuaSecurityAssertionException(String message)
	{
		super(message);
	}
}
