package com.lanbelor.ehr.shared.exception;

/**
 * EhrException of the XDS consumer when a query or retrieve partly succeeded: what was found is
 * returned, the errors of the communities that failed come with it.
 */
public class EhrXdsPartErrorException extends EhrException
{
	private static final long serialVersionUID = 1L;

	public EhrXdsPartErrorException()
	{
	}

	public EhrXdsPartErrorException(EhrExceptionCode exceptionCode, String message)
	{
		super(exceptionCode, message);
	}
}
