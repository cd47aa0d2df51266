/*
 * Four outcome codes. fromValue maps the lowercase form of a constant name back to its constant.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

import java.io.Serializable;

public enum ExecuteClearingActionStatus implements Serializable{
	SUCCESSFUL,
	NO_FQ_ENTRIES_FOUND,
	NO_CALLABLES_CREATED,
	CALLABLE_EXECUTION_ERRORS;

	private final String key;
	
	private ExecuteClearingActionStatus() {
		// The Enum constructor has already set the name, so toString here returns the constant
		// name, and the key is that name in lowercase.
		key = this.toString().toLowerCase();
	}
	
	/**
	 * Matches only the exact lowercase key: "successful" gives SUCCESSFUL, while "SUCCESSFUL" or
	 * null throws IllegalArgumentException.
	 */
	public static ExecuteClearingActionStatus fromValue(String v) {
        for (ExecuteClearingActionStatus c: ExecuteClearingActionStatus.values()) {
        	if (c.key.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
	
}
