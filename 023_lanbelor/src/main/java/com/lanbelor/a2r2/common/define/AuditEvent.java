package com.lanbelor.a2r2.common.define;

/**
 * The A2R2 audit event as exchanged with the audit record repository: the namespace of the A2R2
 * query messages, the element name of one event and its attributes.
 */
public enum AuditEvent {
	Namespace("urn:a2r2:audit"),
	NodeName("AuditEvent");

	private final String value;

	AuditEvent(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * The attributes of an AuditEvent element (patID is also the patient filter of a query).
	 */
	public enum Attribute {
		auditSrcType, datetime, destID, destIPAddr, errorMsg, eventType, msgID, patID, result, siteID, srcID,
		srcIPAddrChain, trID, userID, userRole
	}
}
