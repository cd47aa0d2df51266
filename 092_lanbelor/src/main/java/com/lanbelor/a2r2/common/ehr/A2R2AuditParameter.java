package com.lanbelor.a2r2.common.ehr;

import java.util.HashMap;

/***
 * The values (by ADM_ key) of one A2R2 audit of a request, and the audit event it is sent as.
 */
public class A2R2AuditParameter extends HashMap<String, Object>
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -8054385338811339512L;

	private String a2r2AuditEvent = null;

	/***
	 * Default constructor (serialization).
	 */
	public A2R2AuditParameter() {
	}

	public A2R2AuditParameter(String a2r2AuditEvent) {
		this.a2r2AuditEvent = a2r2AuditEvent;
	}

	public String getA2R2AuditEvent() {
		return a2r2AuditEvent;
	}
}
