package com.lanbelor.audit.client;

/**
 * The outcome of an audited event (RFC 3881 / DICOM EventOutcomeIndicator).
 */
public enum AuditEventOutcomeIndicator {
	SUCCESS("0"),
	MINORFAILURE("4"),
	FAILED("12"),
	SERIOUSFAILURE("8");

	private final String code;

	private AuditEventOutcomeIndicator(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
