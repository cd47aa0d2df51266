package com.lanbelor.a2r2.common.define;

/**
 * The A2R2 audit query operation: its SOAP action.
 */
public enum A2R2_QueryAuditEvent {
	SOAPAction("queryAudit");

	private final String value;

	A2R2_QueryAuditEvent(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
