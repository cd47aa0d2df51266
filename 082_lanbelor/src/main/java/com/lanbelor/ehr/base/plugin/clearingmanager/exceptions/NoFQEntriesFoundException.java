/*
 * Exception with the UNKNOWN code and a fixed message, reporting that no forward queue entries
 * were found; it carries no extra state.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.exceptions;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

public class NoFQEntriesFoundException extends EhrException
{
	private static final long serialVersionUID = 8302142924776374420L;
	
	public NoFQEntriesFoundException()
	{
		super(EhrExceptionCode.UNKNOWN, "No forward queue entries found.");
	}
	
}
