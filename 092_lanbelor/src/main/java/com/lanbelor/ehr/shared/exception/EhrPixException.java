package com.lanbelor.ehr.shared.exception;

/**
 * EhrException of the PIX consumer (patient id cross-references).
 */
public class EhrPixException extends EhrException
{
	private static final long serialVersionUID = 1L;

	public EhrPixException(String message)
	{
		super(EhrExceptionCode.PIXCONS, message);
	}

	public EhrPixException(EhrExceptionCode exceptionCode, String message)
	{
		super(exceptionCode, message);
	}
}
