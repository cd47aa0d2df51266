/*
 * Class-name accessors for the patient profile header stylesheet; HeaderPatientProfile uses the
 * panel-image and image names for its optional photo.
 */
package com.lanbelor.patientportal.application.client.gui.widget.patient.profile.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Gss for resources.
 *
 */
public interface HeaderPatientProfileGss extends CssResource {

	String headerPatientProfile();
	
	String headerPatientProfileInner();
	
	String headerPatientProfileInformation();
	
	String headerPatientProfileData();
	
	String headerPatientProfilePanelImage();
	
	String headerPatientProfileImage();
}
