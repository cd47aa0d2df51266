/*
 * Ten status values. Each has a key equal to its lowercase constant name, and fromValue uses that
 * key to map a string back to the constant.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

import java.io.Serializable;

public enum NZStatus implements Serializable{
	OPEN,
	FORWARD_HOLDING,
	FORWARD_OPERATIONS,
	FORWARD_ELGA,
	APPOINTMENT,
    INFO,
	EXECUTING,
	DONE,
	FAILED,
	EDITING;

	private final String key;
	
	private NZStatus() {
		key = this.toString().toLowerCase();
	}
	
	/**
	 * Scans every constant: "forward_elga" returns FORWARD_ELGA. A string with no match, in any
	 * other case or null, throws IllegalArgumentException.
	 */
	public static NZStatus fromValue(String v) {
        for (NZStatus c: NZStatus.values()) {
        	if (c.key.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
	
}
