package com.lanbelor.gwt.patient.data.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.patient.data.resources.css.PatientDataCssResource;

/**
 * Resources to be used in the Patient Data
 */
public interface PatientDataResource extends ClientBundle
{
	/**
	 * GWT.create produces the bundle implementation through deferred binding; use this shared
	 * instance rather than creating another.
	 */
	PatientDataResource INSTANCE = GWT.create(PatientDataResource.class);

	/**
	 * @return the gss
	 */
	@Source("css/PatientData.gss")
	PatientDataCssResource gss();

	/**
    * Get a reference to the image for display
    * @return image of a male patient
    */
	@Source("images/iconPatientMale.png")
	public ImageResource getImagePatient();
	
	/**
    * Get a reference to the image for display
    * @return image of a female patient
    */
	@Source("images/iconPatientFemale.png")
	public ImageResource getImagePatientFemale();
	
}
