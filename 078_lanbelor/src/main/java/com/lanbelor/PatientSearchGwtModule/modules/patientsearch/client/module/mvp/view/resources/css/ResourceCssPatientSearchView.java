/*
 * Lets view code get the patient search stylesheet's class names through typed methods instead of
 * string literals.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

// mapping for css class names
public interface ResourceCssPatientSearchView extends CssResource {

	@ClassName(value = "root-margin")
	String rootMargin();
	
	@ClassName(value = "display-none")
	String displayNone();
	
	@ClassName(value = "combobox")
	String combobox();
	
	@ClassName(value = "clearfilter-button")
	String clearFilterButton();
	
	@ClassName(value = "patient-table")
	String patientTable();
}
