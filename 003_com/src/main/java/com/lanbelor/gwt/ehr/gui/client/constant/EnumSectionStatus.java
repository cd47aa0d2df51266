package com.lanbelor.gwt.ehr.gui.client.constant;

/**
 * This enum is used to describe the status of the different document sections.
 * 
 * 
 */
public enum EnumSectionStatus {
	optional,	// Default status
	required, 	// At least one item must be set
	/**
	 * The names are lowercase, so name() and valueOf() use these exact strings.
	 */
	complete,
	incomplete
}
