package com.lanbelor.gwt.authorizations.client;

/**
 * Enumeration of authorizations for the GWT application.
 */
public enum SpiritGwtApplicationAuthorization {

	/** General constant for all applications */
	SPIRIT_GWT_APPLICATION, 
	/**
	 * Declaration order fixes each constant's ordinal. Reordering changes ordinal() results.
	 */
	SPIRIT_ADMIN_CENTRE, 
	SPIRIT_PATIENT_PORTAL, 
	SPIRIT_HEALTH_PORTAL;
}
