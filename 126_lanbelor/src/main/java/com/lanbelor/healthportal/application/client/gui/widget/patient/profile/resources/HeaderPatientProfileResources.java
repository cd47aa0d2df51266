package com.lanbelor.healthportal.application.client.gui.widget.patient.profile.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.healthportal.application.client.gui.widget.patient.profile.resources.css.HeaderPatientProfileGss;

/**
 * Resources for header patient profile
 *
 */
public interface HeaderPatientProfileResources extends ClientBundle {
	
	/**
	 * Singleton instance of resources
	 */
	HeaderPatientProfileResources INSTANCE = GWT.create(HeaderPatientProfileResources.class);
	
	/**
	 * Gss reference to access specific CSS class names
	 */
	@Source("css/HeaderPatientProfile.gss")
	HeaderPatientProfileGss gss();
}
