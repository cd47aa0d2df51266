package com.lanbelor.ehr.base.plugin.interCom.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The session the other application opened for the patient handed to it.
 */
public class ICStoreResponse extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private String sessionId;

	public ICStoreResponse() {
	}

	public ICStoreResponse(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("sessionId: " + sessionId).toString();
	}
}
