/*
 * Flag kinds: DYNAMIC flags are hidden when their status is UNKOWN, while STATIC flags show it
 * with the help icon.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo;

public enum PatientStatusFlagType {
	STATIC,
	DYNAMIC
}
