/*
 * Declares a GWT client bundle that hands widgets the patient status info stylesheet as a typed
 * CSS resource.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.resources.css.ResourceGssPatientStatusInfo;

public interface ResourcesPatientStatusInfo extends ClientBundle
{

	/**
	 * The path comes from the CSS interface's constant, so both interfaces share one location.
	 */
	@Source(ResourceGssPatientStatusInfo.DEFAULT_PATH_CSS)
	ResourceGssPatientStatusInfo gss();
}
