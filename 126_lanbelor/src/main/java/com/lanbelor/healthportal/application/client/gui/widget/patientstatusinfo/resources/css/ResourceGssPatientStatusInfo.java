/*
 * Maps the patient status info GSS stylesheet to Java: the path constant locates the file, and
 * each accessor returns the class name GWT emits for one selector, so widgets apply styles through
 * method calls rather than string literals.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssPatientStatusInfo extends CssResource
{
	// ------------------------------------------------------------------------
	// Class Constants
	// ------------------------------------------------------------------------
	public static final String DEFAULT_PATH_CSS = "com/lanbelor/healthportal/application/client/gui/widget/patientstatusinfo/resources/css/PatientStatusInfo.gss";

	// ------------------------------------------------------------------------
	// Abstract Methods
	// ------------------------------------------------------------------------
	@ClassName("panelPatientStatusFlags")
	public String panelPatientStatusFlags();

	/**
	 * ClassName binds each accessor to the exact selector name in the stylesheet, so a rename
	 * there must be matched here.
	 */
	@ClassName("patientStatusFlag")
	public String patientStatusFlag();

	@ClassName("patientStatusFlagIcon")
	public String patientStatusFlagIcon();

	@ClassName("patientStatusFlagName")
	public String patientStatusFlagName();

}
