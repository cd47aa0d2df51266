package com.lanbelor.audit.client;

/**
 * The common parts of an audit message.
 */
public abstract class AuditBase {

	/**
	 * The well-known keys of an audit's data map.
	 */
	public enum AuditDataMap {
		ADM_AUDIT_SOURCE_ID,
		ADM_AUDIT_SOURCE_TYPE,
		ADM_AUDIT_SOURCE_TYPE_DISPLAY,
		ADM_EVENT_OUTCOME,
		ADM_ERROR_CODE,
		ADM_ERROR_MSG,
		ADM_ERROR_MSG_FULL,
		ADM_ERROR_CODE_MSG,
		ADM_ERROR_CODE_MSG_B64,
		ADM_USER_ID,
		ADM_USER_NAME
	}
}
