package com.lanbelor.ehr.base.session.servlet;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;

/**
 * An EHR session without HttpSession: a session known by its id only (a web service client's state id, the
 * copy of a session of another member of the cluster). There is no servlet request to validate against.
 */
public class EhrPlainSession extends EhrSessionBase {

	public EhrPlainSession(String sessionId) throws EhrException, CodeSystemException {
		super(sessionId);
	}

	@Override
	public void validateSession(Object obj, String allowedCookieTags, STL t) throws Exception {
		t.trace("EhrPlainSession.validateSession: nothing to validate for session " + getSessionId());
	}
}
