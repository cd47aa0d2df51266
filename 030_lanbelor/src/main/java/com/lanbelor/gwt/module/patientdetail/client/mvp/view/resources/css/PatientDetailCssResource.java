/*
 * Declares the CSS class names used by the patient detail view, which GWT's CssResource binds to
 * the stylesheet.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface PatientDetailCssResource extends CssResource {
	
	/**
	 * The annotation is needed because a hyphenated CSS class name cannot be a Java method name.
	 */
	@ClassName("root-margin")
	String rootMargin();
	
	@ClassName("save-button-margin")
	String saveButtonMargin();
	
	@ClassName("panelControls")
	String panelControls();
	
}
