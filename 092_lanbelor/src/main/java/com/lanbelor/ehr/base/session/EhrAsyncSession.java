package com.lanbelor.ehr.base.session;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.msg.STL;

/**
 * A session for work the application does on its own (background actions), not for a user's requests:
 * a request never validates against it, and the RPC and REST servlets refuse it.
 */
public class EhrAsyncSession extends EhrSessionBase {

	public EhrAsyncSession(String sessionId) throws EhrException, CodeSystemException {
		super(sessionId);
	}

	@Override
	public void validateSession(Object obj, String allowedCookieTags, STL t) throws Exception {
		throw new EhrException(EhrExceptionCode.SECURITY, "EhrAsyncSession may not be used during usr-calls");
	}
}
