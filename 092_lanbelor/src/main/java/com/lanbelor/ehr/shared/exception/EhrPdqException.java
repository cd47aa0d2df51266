package com.lanbelor.ehr.shared.exception;

/**
 * EhrException of the PDQ consumer (patient queries).
 */
public class EhrPdqException extends EhrException
{
	private static final long serialVersionUID = -6150944283373412077L;

	public EhrPdqException()
	{
	}

	public EhrPdqException(EhrExceptionCode exceptionCode, String message)
	{
		super(exceptionCode, message);
	}
}
