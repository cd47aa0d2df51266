package com.lanbelor.audit.client;

/**
 * An audit message that could not be sent to the audit repository.
 */
public class AuditTrailException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditTrailException(String message) {
		super(message);
	}

	public AuditTrailException(String message, Throwable cause) {
		super(message, cause);
	}
}
