/*
 * Enumerates two configuration entries, each name ending in the type its value holds.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

public enum ConfigurationMapEntriesPatientPortal {
	
	IDP_URL_STRING, // String
	LOG_LEVEL_INTEGER; // Integer
}
