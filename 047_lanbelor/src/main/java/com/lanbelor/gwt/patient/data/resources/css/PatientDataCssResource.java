/*
 * Typed accessors for the CSS class names in the patient data stylesheet, which
 * PatientDataResource exposes through gss(). Each @ClassName annotation ties its method to the
 * named class in the stylesheet.
 */
package com.lanbelor.gwt.patient.data.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS resources to be used in the Patient Data
 */
public interface PatientDataCssResource extends CssResource
{
	@ClassName("image")
	public String image();
	
	/* The patient image column */
	@ClassName("patientImageColumn")
	public String patientImageColumn();
	
	@ClassName("patientIdentifierTableContainer")
	public String patientIdentifierTableContainer();
	
	@ClassName("patientIdentifierAddCollapsible")
	public String patientIdentifierAddCollapsible();
	
	@ClassName("patientIdentifierAddSubmit")
	public String patientIdentifierAddSubmit();
	
	@ClassName("patientIdentifierAddSubmitPanel")
	public String patientIdentifierAddSubmitPanel();
	
	@ClassName("patientIdentifierAddSubmitColumn")
	public String patientIdentifierAddSubmitColumn();
	
	/**
	 * The status panel, its error variant and its label each get a separate class name.
	 */
	@ClassName("patientIdentifierTableStatusPanel")
	String patientIdentifierTableStatusPanel();
	
	@ClassName("patientIdentifierTableStatusPanelError")
	String patientIdentifierTableStatusPanelError();
	
	@ClassName("patientIdentifierTableStatusLabel")
	String patientIdentifierTableStatusLabel();
}
