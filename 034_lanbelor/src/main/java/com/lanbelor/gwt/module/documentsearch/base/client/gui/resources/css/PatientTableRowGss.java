/*
 * Ties each camel-case accessor to a hyphenated class name in the patient row stylesheet through
 * @ClassName, because the CSS names cannot be derived from the method names.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface PatientTableRowGss extends CssResource {
	@ClassName("patient-row")
	public String patientRow();

	@ClassName("patient-image")
	public String patientImage();

	@ClassName("gender-image")
	public String genderImage();

	@ClassName("patient-name")
	public String patientName();

	@ClassName("vertical-align")
	public String verticalAlign();

	@ClassName("document-button")
	public String documentButton();
}
