package com.lanbelor.a2r2.common.define;

/**
 * The response to a PatientAuditEventRequest: the root element's attributes (status, result count,
 * years with events), the AuditEvent elements and, when the query failed, an AuditEventError element.
 */
public final class PatientAuditEventResponse {

	private PatientAuditEventResponse() {
	}

	public enum Attribute {
		status, resultCurrent, occurrenceYears
	}

	/**
	 * The error of a failed query.
	 */
	public enum AuditEventError {
		NodeName("AuditEventError");

		private final String value;

		AuditEventError(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		public enum Attribute {
			errorCode, errorText
		}
	}
}
