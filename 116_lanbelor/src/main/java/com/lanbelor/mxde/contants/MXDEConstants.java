/*
 * Holds two public string key constants, each valued as its own field name.
 */
package com.lanbelor.mxde.contants;

public class MXDEConstants {
	
	public static final String FHIR_BUNDLE = "FHIR_BUNDLE";
	public static final String FHIR_BUNDLE_RPLC = "FHIR_BUNDLE_RPLC";
}
