/*
 * Exception signalling that one or more callables failed, optionally carrying how many failed;
 * both constructors build on the shared EhrException base.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.exceptions;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

public class CallableExecutionException extends EhrException
{
	private static final long serialVersionUID = 8312142924776274420L;

	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int callableErrorCount = 0; 	
	
	public CallableExecutionException()
	{
		super(EhrExceptionCode.UNKNOWN, "Callable caused some errors.");
	}
	
	/**
	 * Leaves code and message to the parent's no-argument constructor, unlike the other
	 * constructor, then stores the count, which the setter can later replace.
	 */
	public CallableExecutionException(int callableErrorCount)
	{
		super();
		this.callableErrorCount = callableErrorCount;
	}

	public int getCallableErrorCount()
	{
		return callableErrorCount;
	}

	public void setCallableErrorCount(int callableErrorCount)
	{
		this.callableErrorCount = callableErrorCount;
	}
	
}
