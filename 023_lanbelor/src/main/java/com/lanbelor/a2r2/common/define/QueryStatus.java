package com.lanbelor.a2r2.common.define;

/**
 * The status attribute of a PatientAuditEventResponse.
 */
public enum QueryStatus {
	Success, Failure
}
