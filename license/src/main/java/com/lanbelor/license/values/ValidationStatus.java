package com.lanbelor.license.values;

/**
 * The answer of a license check: a valid license (with or without an end date), or none.
 */
public enum ValidationStatus {
	VALID,
	NO_VALID_TIME,
	NO_LICENSE
}
