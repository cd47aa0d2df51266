package com.lanbelor.audit;

/**
 * An audit message that could not be built.
 */
public class AuditException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditException(String message, Throwable cause) {
		super(message, cause);
	}
}
