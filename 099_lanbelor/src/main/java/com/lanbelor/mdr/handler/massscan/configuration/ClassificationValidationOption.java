/*
 * Enumerates three single-letter classification validation options: N, E and Y.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

public enum ClassificationValidationOption {

	N, E, Y;
	
}
