/*
 * Maps the header's CSS class names from the GSS file to typed accessors, each returning the class
 * name to apply to a widget.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patient.profile.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface HeaderPatientProfileGss extends CssResource {
	
	@ClassName("headerPatientProfile")
	String headerPatientProfile();
	
	@ClassName("headerPatientProfileInner")
	String headerPatientProfileInner();
	
	@ClassName("headerPatientProfileInformation")
	String headerPatientProfileInformation();
	
	@ClassName("headerPatientProfileData")
	String headerPatientProfileData();
	
	/**
	 * HeaderPatientProfile applies this and the next name at runtime to the photo container and
	 * image it builds.
	 */
	@ClassName("headerPatientProfilePanelImage")
	String headerPatientProfilePanelImage();
	
	@ClassName("headerPatientProfileImage")
	String headerPatientProfileImage();
}
