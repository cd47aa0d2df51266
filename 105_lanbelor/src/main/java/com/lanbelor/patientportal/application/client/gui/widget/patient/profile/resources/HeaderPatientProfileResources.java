package com.lanbelor.patientportal.application.client.gui.widget.patient.profile.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.patientportal.application.client.gui.widget.patient.profile.resources.css.HeaderPatientProfileGss;

/**
 * Resources for the patient profile header.
 *
 */
public interface HeaderPatientProfileResources  extends ClientBundle {
	
	/**
	 * Instance of resources.
	 */
	static HeaderPatientProfileResources INSTANCE = GWT.create(HeaderPatientProfileResources.class);
	
	/**
	 * @return instance of gss
	 */
	@Source("css/HeaderPatientProfile.gss")
	HeaderPatientProfileGss gss();
}
