/*
 * Exception with the UNKNOWN code and a fixed message, reporting that no callables were produced;
 * it carries no extra state.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.exceptions;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

public class NoCallablesCreatedException extends EhrException
{
	private static final long serialVersionUID = 8302142924776274420L;
	
	public NoCallablesCreatedException()
	{
		super(EhrExceptionCode.UNKNOWN, "No callables created.");
	}
	
}
