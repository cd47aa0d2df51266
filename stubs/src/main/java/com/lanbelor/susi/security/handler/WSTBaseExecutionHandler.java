/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

/**
 * The code of a handler of a WS-Trust service.
 */
public abstract class WSTBaseExecutionHandler<T extends SusiSoapSecurityTransactionInstance> extends SOAPExecutionHandler<T> {

	/**
	 * The patient id in CX form (as PatID.getXdsCX()); one that has none is an invalid request.
	 */
	public String toXCPatID(PatID patID) throws SException {
		try {
			return patID.getXdsCX();
		} catch (Exception e) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.WST_InvalidRequest, "no CX form of patient id " + patID, getName(), e),
					SExceptionInfoWST.WST_InvalidRequest);
		}
	}
}
