package com.lanbelor.security.soap.wsse11;

/**
 * The WS-Security header of a SOAP message could not be written or read.
 */
public class WSSE11SoapException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WSSE11SoapException(String message)
	{
		super(message);
	}

	public WSSE11SoapException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
